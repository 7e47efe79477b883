/*
 * Shows a log of game openings, game closings and other events in a RecyclerView, one row per
 * LogBean in list order. getItemViewType passes each bean's type to onCreateViewHolder, which
 * inflates one of three row layouts and wraps it in a matching holder whose init sizes its views.
 * onBindViewHolder formats the bean's timestamp into a date and a clock time, checks the previous
 * row to decide whether this row starts a new day, and fills in the date label and an HTML-styled
 * message.
 */
package com.jalnoren.plugin.parentcenter.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.jalnoren.util.LayoutUtil
import com.jalnoren.util.LogUtil
import com.jalnoren.plugin.parentcenter.R
import com.jalnoren.plugin.parentcenter.bean.LogBean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Both constructor arguments are stored in mutable properties, so a caller may replace context or
 * list later; nothing in this adapter notifies the RecyclerView when that happens.
 */
class LearngingLogAdapter(context: Context, list: List<LogBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var context: Context = context

    var list: List<LogBean> = list

    /**
     * 打开游戏 type
     */
    val openGameType = 0

    /**
     * 关闭游戏 tyep
     */
    val closeGameType = 1

    /**
     * 事件
     */
    val eventType = 2

    /**
     * 日期
     */
    val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    /**
     * 时间
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    /**
     * Date string -> position that last showed that date
     */
    val dateIndexMap = HashMap<String, Int>()


    var factory: LayoutInflater? = null

    /**
     * factory is set here, before any holder can be created, and the !! calls in
     * onCreateViewHolder rely on that.
     */
    init {
        factory = LayoutInflater.from(context)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        // Types 0 and 1 get their own layouts. Type 2 and any other value, including values
        // outside the three constants, use the event layout.
        when (viewType) {
            openGameType -> {
                val view = factory!!.inflate(R.layout.item_log_open_game, parent, false)
                holder = OpenGameHolder(view)
            }
            closeGameType -> {
                val view = factory!!.inflate(R.layout.item_log_close_game, parent, false)
                holder = CloseGameHolder(view)
            }

            else -> {
                val view = factory!!.inflate(R.layout.item_log_event, parent, false)
                holder = EventHolder(view)
            }
        }

        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val logBean = list[position]
        // Both strings come from the same millisecond timestamp. dateFormat groups rows by
        // calendar day, and timeFormat gives the 24-hour clock time used in the message.
        val date = dateFormat.format(Date(logBean.time))
        val time = timeFormat.format(Date(logBean.time))
        var isShowDate = false
        // The date header shows at the first row of each date in list order: the row above has
        // another date. It follows the current list, so a replaced list or rows inserted above
        // move it with them; the map records the position that last showed each date.
        if (position == 0 || dateFormat.format(Date(list[position - 1].time)) != date) {
            isShowDate = true
            dateIndexMap[date] = position
            LogUtil.log("onBindViewHolder " + position)
        } else {
            LogUtil.log("onBindViewHolder " + dateIndexMap[date] + " " + position)
        }
        // Each branch sets the date visibility to shown or hidden every time, because a recycled
        // holder may still be showing the header from an earlier position.
        if (holder is OpenGameHolder) {

            holder.itemView.findViewById<TextView>(R.id.tv_log_og_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_og_date).visibility = if (isShowDate) View.VISIBLE else View.GONE
            // The time is rendered grey and the game name orange inside 《》 brackets, and
            // Html.fromHtml turns these font tags into styled text.
            val msg = "<font color='#999999'>" + time + "</font>   打开了<font color='#ff7a61'>《" + logBean.logMessage + "》</font>"

            holder.itemView.findViewById<TextView>(R.id.tv_log_og_msg).text = Html.fromHtml(msg)

        } else if (holder is CloseGameHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_date).visibility = if (isShowDate) View.VISIBLE else View.GONE

            val msg = "<font color='#999999'>" + time + "</font>   关闭了<font color='#ff7a61'>《" + logBean.logMessage + "》</font>"

            holder.itemView.findViewById<TextView>(R.id.tv_log_cg_msg).text = Html.fromHtml(msg)
        } else if (holder is EventHolder) {
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_date).text = date
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_date).visibility = if (isShowDate) View.VISIBLE else View.GONE

            // Event rows have no verb or brackets, so logMessage follows the grey time unchanged.
            val msg = "<font color='#999999'>" + time + "</font>   " + logBean.logMessage
            holder.itemView.findViewById<TextView>(R.id.tv_log_eve_msg).text = Html.fromHtml(msg)
        }
    }

    class OpenGameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Sizing runs once per inflated view, in the holder's constructor, so binding never
         * repeats it. The three holders use the same values and differ only in the view ids they
         * look up.
         */
        init {
            LayoutUtil.setPadding(itemView, 30.0f, 20.0f, 30.0f, 20.0f)

            LayoutUtil.setTextSize(itemView.findViewById<TextView>(R.id.tv_log_og_date), 30)
            LayoutUtil.setMargins(itemView.findViewById<TextView>(R.id.tv_log_og_date), 0.0f, 0.0f, 0.0f, 30.0f)

            LayoutUtil.setPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_og), 50.0f, 30.0f, 50.0f, 30.0f)
            LayoutUtil.setTextSizeAndLineSpacing(itemView.findViewById<TextView>(R.id.tv_log_og_msg), 36, 28)


        }
    }

    /**
     * This holder uses the same sizing as OpenGameHolder, applied to the close-game layout's ids.
     */
    class CloseGameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            LayoutUtil.setPadding(itemView, 30.0f, 20.0f, 30.0f, 20.0f)

            LayoutUtil.setTextSize(itemView.findViewById<TextView>(R.id.tv_log_cg_date), 30)
            LayoutUtil.setMargins(itemView.findViewById<TextView>(R.id.tv_log_cg_date), 0.0f, 0.0f, 0.0f, 30.0f)

            LayoutUtil.setPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_cg), 50.0f, 30.0f, 50.0f, 30.0f)
            LayoutUtil.setTextSizeAndLineSpacing(itemView.findViewById<TextView>(R.id.tv_log_cg_msg), 36, 28)


        }
    }

    /**
     * This holder uses the same sizing again, applied to the event layout's ids. It is used for
     * every type other than 0 and 1.
     */
    class EventHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            LayoutUtil.setPadding(itemView, 30.0f, 20.0f, 30.0f, 20.0f)

            LayoutUtil.setTextSize(itemView.findViewById<TextView>(R.id.tv_log_eve_date), 30)
            LayoutUtil.setMargins(itemView.findViewById<TextView>(R.id.tv_log_eve_date), 0.0f, 0.0f, 0.0f, 30.0f)

            LayoutUtil.setPadding(itemView.findViewById<LinearLayout>(R.id.rel_log_eve), 50.0f, 30.0f, 50.0f, 30.0f)
            LayoutUtil.setTextSizeAndLineSpacing(itemView.findViewById<TextView>(R.id.tv_log_eve_msg), 36, 28)


        }
    }


}
