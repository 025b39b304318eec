/*
 * Starts three endless scale animations on three ring images to make a pulse. Each animator is
 * given only an end scale, so it grows from the view's current scale. The small and light rings
 * grow to 1.7 and 1.5 over 2.5 s and then jump back, because the default restart repeat mode
 * applies. The big ring grows to 1.1 over 1.25 s and then reverses, so one full out-and-back also
 * takes 2.5 s and stays in step with the others.
 */
package ch.calteria.lawnchair.my.screen.optimizer.common

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.widget.ImageView

object Common {
    fun startPulseAnimation(ivRingSmall: ImageView, ivRingLight: ImageView, ivRingBig: ImageView) {
        val pvhSmallX = PropertyValuesHolder.ofFloat("scaleX", 1.7f)
        val pvhSmallY = PropertyValuesHolder.ofFloat("scaleY", 1.7f)
        val objectAnimatorSmall = ObjectAnimator.ofPropertyValuesHolder(ivRingSmall,  pvhSmallX, pvhSmallY)
        objectAnimatorSmall.duration = 2500
        objectAnimatorSmall.repeatCount = ValueAnimator.INFINITE

        val pvhLightX = PropertyValuesHolder.ofFloat("scaleX", 1.5f)
        val pvhLightY = PropertyValuesHolder.ofFloat("scaleY", 1.5f)
        val objectAnimatorLight = ObjectAnimator.ofPropertyValuesHolder(ivRingLight,  pvhLightX, pvhLightY)
        objectAnimatorLight.duration = 2500
        objectAnimatorLight.repeatCount = ValueAnimator.INFINITE

        val pvhBigX = PropertyValuesHolder.ofFloat("scaleX", 1.1f)
        val pvhBigY = PropertyValuesHolder.ofFloat("scaleY", 1.1f)
        val objectAnimatorBig = ObjectAnimator.ofPropertyValuesHolder(ivRingBig,  pvhBigX, pvhBigY)
        objectAnimatorBig.duration = 1250
        objectAnimatorBig.repeatCount = ValueAnimator.INFINITE
        objectAnimatorBig.repeatMode = ValueAnimator.REVERSE
        objectAnimatorBig.start()

        objectAnimatorSmall.start()
        objectAnimatorLight.start()
    }
}
