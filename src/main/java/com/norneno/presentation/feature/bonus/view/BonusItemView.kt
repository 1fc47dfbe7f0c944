/*
 * Renders one bonus report as a shadowed card with its date, the amount left, a type icon and
 * description, the full and spent sums, and lines for when the bonus becomes available and when it
 * expires. bind stores the report. The update methods then pick each line's text from the whole
 * days left until its date, and switch to a live countdown on the last day. A finished countdown
 * calls bind again with the stored report so the lines are recomputed. Attaching recomputes both
 * lines and detaching cancels both timers.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import c4.CountdownTimer
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.presentation.base.view.IconDateTextView
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import f2.IconMapper
import k6.DateUtils.calculateDaysLeft
import l2.CalendarUtils.now
import l2.CalendarUtils.toCalendar
import l2.DateFormatter
import m2.MoneyFormatter
import utils.ResourceUtils.string
import m2.ThemeColors.color
import m2.ViewUtils.findView
import m2.ViewUtils.gone
import m2.ViewUtils.show
import q1.AppPreferences

class BonusItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ShadowRoundedView(context, attrs, defStyleAttr) {

    private val dateView by findView<IconDateTextView>(R.id.itemBonusDate)
    private val costView by findView<CostTextView>(R.id.itemBonusCost)
    private val typeView by findView<IconDateTextView>(R.id.itemBonusType)
    private val availableDateView by findView<IconDateTextView>(R.id.itemBonusDateAvailable)
    private val expireDateView by findView<IconDateTextView>(R.id.itemBonusDateExpire)
    private val sumView by findView<IconDateTextView>(R.id.itemBonusSum)
    private val sumExpendedView by findView<IconDateTextView>(R.id.itemBonusSumExpended)

    private var report: BonusReport? = null
    private var expireToday = false
    private var availableToday = false
    private var availableTimer: CountdownTimer? = null
    private var expireTimer: CountdownTimer? = null

    private var timeFormatter = DateFormatter("HH:mm")
    private var dateFormatter = DateFormatter.defaultFormatter()

    /**
     * A missing report or missing dateAvailable counts as available, and the start moment itself
     * already counts because the check is start <= now.
     */
    private fun isAvailable(): Boolean {
        return report?.dateAvailable?.let {
            val start = toCalendar(it).timeInMillis
            val now = now().timeInMillis
            start <= now
        } ?: true
    }

    /**
     * Without an expiry date the bonus never counts as expired, and the end moment itself already
     * counts as expired.
     */
    private fun isExpired(): Boolean {
        return report?.dateExpire?.let {
            val end = toCalendar(it).timeInMillis
            val now = now().timeInMillis
            end <= now
        } ?: false
    }

    /**
     * Cancelling first keeps a single countdown writing to this line. A missing or already reached
     * start hides the line. Otherwise each tick writes through the bonus_available_from_timer
     * pattern, and on finish the stored report is rebound, which then finds the bonus available
     * and hides the line.
     */
    private fun startAvailableTimer() {
        availableTimer?.cancel()

        if (report?.dateAvailable == null || isAvailable()) {
            gone(availableDateView)
        } else {
            val timer = CountdownTimer(report?.dateAvailable).apply {
                setPattern(string(R.string.bonus_available_from_timer))
                setOnTickListener { availableDateView.text = it }
                setOnFinishListener { report?.let { bind(it) } }
            }
            availableTimer = timer
            timer.start()
        }
    }

    /**
     * Same flow as the availability countdown, except that a missing or passed expiry writes the
     * plain bonus_expire text instead of hiding the line.
     */
    private fun startExpireTimer() {
        expireTimer?.cancel()

        if (report?.dateExpire == null || isExpired()) {
            expireDateView.setText(R.string.bonus_expire)
        } else {
            val timer = CountdownTimer(report?.dateExpire).apply {
                setPattern(string(R.string.bonus_expire_from_timer))
                setOnTickListener { expireDateView.text = it }
                setOnFinishListener { report?.let { bind(it) } }
            }
            expireTimer = timer
            timer.start()
        }
    }

    private fun updateAvailableText() {
        val report = report ?: return
        val availableDate = report.dateAvailable ?: return gone(availableDateView)
        if (isAvailable()) return gone(availableDateView)
        show(availableDateView)

        // only the whole days left are used; the rest of the breakdown is ignored
        var days = 0
        calculateDaysLeft(availableDate) { daysLeft, _, _, _, _ -> days = daysLeft }
        when {
            // A start five days away gives days 5 and shows the formatted date. A start tomorrow
            // at 18:30 gives days 1 and shows 18:30. Because days starts at 0, a callback that
            // never fires leads to the countdown branch.
            days in 3 until Int.MAX_VALUE -> {
                val date = dateFormatter.format(availableDate)
                availableDateView.text = String.format(string(R.string.bonus_available_in), date)
            }
            days == 2 -> {
                val time = timeFormatter.format(availableDate)
                availableDateView.text =
                    String.format(string(R.string.bonus_available_after_tomorrow_in), time)
            }
            days == 1 -> {
                val time = timeFormatter.format(availableDate)
                availableDateView.text =
                    String.format(string(R.string.bonus_available_tomorrow_in), time)
            }
            days == 0 -> {
                startAvailableTimer()
            }
            else -> {
                // Reached for negative day counts.
                availableDateView.setText(R.string.bonus_available)
            }
        }

        availableToday = days == 0
    }

    private fun updateExpireText() {
        val report = report ?: return
        // With no expiry date the bonus never expires. A remaining amount of zero or less, for
        // example sum 500 with 500 spent, shows the spent text before the expiry date is looked
        // at.
        val expireDate = report.dateExpire ?: return expireDateView.setText(R.string.bonus_indefinitely)
        if (report.sum - report.sumExpended <= 0.0) return expireDateView.setText(R.string.bonus_spent)

        var days = 0
        calculateDaysLeft(expireDate) { daysLeft, _, _, _, _ -> days = daysLeft }
        when {
            days in 3 until Int.MAX_VALUE -> {
                val date = dateFormatter.format(expireDate)
                expireDateView.text = String.format(string(R.string.bonus_expire_in), date)
            }
            days == 2 -> {
                val time = timeFormatter.format(expireDate)
                expireDateView.text =
                    String.format(string(R.string.bonus_expire_after_tomorrow_in), time)
            }
            days == 1 -> {
                val time = timeFormatter.format(expireDate)
                expireDateView.text =
                    String.format(string(R.string.bonus_expire_tomorrow_in), time)
            }
            // On the last day startExpireTimer chooses between a live countdown and the plain
            // expired text.
            days == 0 -> startExpireTimer()
            else -> {
                expireDateView.setText(R.string.bonus_expire)
            }
        }

        expireToday = days == 0
    }

    fun bind(bonusReport: BonusReport) {
        // The report is stored first because isExpired and both update methods read it from the
        // field.
        report = bonusReport
        // A countdown of the bonus bound before must not keep writing over this one's dates.
        availableTimer?.cancel()
        expireTimer?.cancel()

        dateView.setDate(bonusReport.date)

        // The amount shown is sum minus sumExpended. It turns red when that is zero or less or the
        // bonus has expired, and green otherwise.
        costView.text = MoneyFormatter.formatAmount(bonusReport.sum - bonusReport.sumExpended)
        costView.setTextColor(
            color(
                context, if (
                    (bonusReport.sum - bonusReport.sumExpended <= 0.0 || isExpired())
                ) {
                    R.color.pinkish_red
                } else {
                    R.color.pea_green
                }
            )
        )

        updateAvailableText()

        typeView.setIcon(IconMapper.iconFor(bonusReport.type, AppPreferences.currentTheme()))
        typeView.text = bonusReport.description

        sumView.text = MoneyFormatter.formatAmount(bonusReport.sum)
        sumExpendedView.text = MoneyFormatter.formatAmount(bonusReport.sumExpended)

        updateExpireText()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Recomputes day-based texts that may be stale and restarts any countdown cancelled on
        // detach.
        updateAvailableText()
        updateExpireText()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        expireTimer?.cancel()
        availableTimer?.cancel()
    }
}
