/*
 * Compound view that inflates a battery layout into itself and uses an icon, two circles, a text
 * label and a progress bar to show a battery level, a charging state or a temperature. Each of the
 * three update methods posts its work to the view's queue, so it runs later on the UI thread, and
 * the last call posted wins. The methods share the same child views and overwrite colours,
 * progress and text. Anything a method does not touch keeps what an earlier call set. The
 * indicator methods choose which of two groups is shown.
 */
package com.daltanor.commonuicomponent.custom

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.daltanor.commonuicomponents.R
import com.daltanor.commonuicomponents.databinding.UiLayoutBatteryLevelBinding

class BatteryLevelView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this
     * ConstraintLayout and are reached only through this binding.
     */
    private val binding =
        UiLayoutBatteryLevelBinding.inflate(LayoutInflater.from(context), this, true)

    fun setIcon(icon: Int) {
        binding.ivBatteryPower.setImageResource(icon)
    }

    /**
     * Shows the right group and hides the left one with GONE, so the hidden group takes no space.
     */
    fun setRightIndicator() {
        binding.groupRight.visibility = View.VISIBLE
        binding.groupLeft.visibility = View.GONE
    }

    /**
     * Mirror of setRightIndicator: the left group is shown and the right group is gone.
     */
    fun setLeftIndicator() {
        binding.groupRight.visibility = View.GONE
        binding.groupLeft.visibility = View.VISIBLE
    }

    /**
     * Colours the circles and track by charge level and fills the label with the percentage
     * through the battery_percentage format string.
     */
    fun setBatteryLevel(progress: Int) {
        post {
            // Hidden while the new colours and progress are applied, then shown again at the end
            // of the block in every branch.
            binding.batteryProgress.visibility = View.GONE
            // Clears the indeterminate mode that setBatteryCharging turns on.
            binding.batteryProgress.isIndeterminate = false
            binding.ivBatteryPower.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorWhite))
            binding.tvBatteryLevel.text = context.getString(R.string.battery_percentage, progress)
            when {
                // The 0..9 and 10..29 branches set the same red circles and track with zero
                // progress.
                progress in 0..9 -> {
                    binding.ivLeftCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPersianRed))
                    binding.ivRightCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPersianRed))

                    binding.batteryProgress.trackColor =
                        ContextCompat.getColor(context, R.color.colorPersianRed)
                    binding.batteryProgress.progress = 0
                }
                progress in 10..29 -> {
                    binding.ivLeftCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPersianRed))
                    binding.ivRightCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPersianRed))

                    binding.batteryProgress.trackColor =
                        ContextCompat.getColor(context, R.color.colorPersianRed)
                    binding.batteryProgress.progress = 0
                }
                progress in 30..59 -> {
                    binding.ivLeftCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrincetonOrange))
                    binding.ivRightCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrincetonOrange))

                    binding.batteryProgress.trackColor =
                        ContextCompat.getColor(context, R.color.colorPrincetonOrange)
                    binding.batteryProgress.progress = 0
                }
                // From 60 to 100 the track turns gray and the bar animates to 100, so a value of
                // 75 shows a full bar inside green circles.
                progress in 60..100 -> {
                    binding.ivLeftCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLimeGreen))
                    binding.ivRightCircle.strokeColor =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLimeGreen))

                    binding.batteryProgress.trackColor =
                        ContextCompat.getColor(context, R.color.colorDavyGray)
                    binding.batteryProgress.setProgress(100, true)
                }
                else -> {
                    // Negative values or values over 100 change no colours, so the previous call's
                    // colours remain.
                    binding.batteryProgress.visibility = View.VISIBLE
                }
            }
            binding.batteryProgress.visibility = View.VISIBLE
        }

    }

    /**
     * Shows a charging state: the icon and circles go green, and the bar runs indeterminate with a
     * tint picked by level.
     */
    fun setBatteryCharging(progress: Int) {
        post {
            binding.batteryProgress.visibility = View.GONE
            binding.ivBatteryPower.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLimeGreen))
            binding.ivLeftCircle.strokeColor =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLimeGreen))
            binding.ivRightCircle.strokeColor =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorLimeGreen))

            binding.batteryProgress.trackColor =
                ContextCompat.getColor(context, R.color.colorDavyGray)
            binding.tvBatteryLevel.text = context.getString(R.string.battery_percentage, progress)
            // 0..29 gives red and 30..50 gives orange; anything else, including negative numbers
            // or values over 100, falls to green, so 51 gives green.
            val color = when {
                progress in 0..29 -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context, R.color.colorPersianRed
                    )
                )
                progress in 30..50 -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context, R.color.colorPrincetonOrange
                    )
                )
                else -> ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context, R.color.colorLimeGreen
                    )
                )
            }
            binding.batteryProgress.progressTintList = color
            binding.batteryProgress.isIndeterminate = true
            binding.batteryProgress.visibility = View.VISIBLE
        }
    }

    /**
     * Chooses colours from the temperature value, while the label shows displayTemp exactly as
     * given rather than progress.
     */
    fun setTemperatureLevel(progress: Int, displayTemp: String) {
        post {
            binding.batteryProgress.visibility = View.GONE
            binding.tvBatteryLevel.text = displayTemp
            when {
                // The -100..14 and 15..74 branches leave the bar empty; only the else branch,
                // below -100 or from 75 up, sets progress to the raw value with animation.
                progress in -100..14 -> {
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context, R.color.colorWaterSpot
                        )
                    ).let {
                        binding.ivBatteryPower.imageTintList = it
                        binding.ivLeftCircle.strokeColor = it
                        binding.ivRightCircle.strokeColor = it

                        binding.batteryProgress.trackColor =
                            ContextCompat.getColor(context, R.color.colorWaterSpot)
                        binding.batteryProgress.progress = 0

                    }
                }
                progress in 15..74 -> {
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context, R.color.colorPrincetonOrange
                        )
                    ).let {
                        binding.ivBatteryPower.imageTintList = it
                        binding.ivLeftCircle.strokeColor = it
                        binding.ivRightCircle.strokeColor = it

                        binding.batteryProgress.trackColor =
                            ContextCompat.getColor(context, R.color.colorPrincetonOrange)
                        binding.batteryProgress.progress = 0
                        binding.batteryProgress.visibility = View.VISIBLE
                    }
                }
                else -> {
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context, R.color.colorPersianRed
                        )
                    ).let {
                        binding.ivBatteryPower.imageTintList = it
                        binding.ivLeftCircle.strokeColor = it
                        binding.ivRightCircle.strokeColor = it

                        binding.batteryProgress.trackColor =
                            ContextCompat.getColor(context, R.color.colorPersianRed)
                        binding.batteryProgress.visibility = View.VISIBLE
                        // The value is used as-is, so the position it shows depends on the bar's
                        // maximum.
                        binding.batteryProgress.setProgress(progress, true)
                    }
                }
            }
            // Shown after every branch, overriding the GONE set at the start of the block.
            binding.batteryProgress.visibility = View.VISIBLE

        }
    }

}
