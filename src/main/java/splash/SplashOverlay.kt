/*
 * Shows a full-screen white splash image over an activity's decor view, then fades it out and
 * removes it, with both steps posted to the UI thread. The shared splashView field links show and
 * hide. While a stored overlay is still attached, show does nothing. Hide fades the stored view
 * over 120 ms, detaches it, clears the field and then runs the completion. With no activity or no
 * stored splash, the completion runs at once.
 */
package splash

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import res.SplashDrawables

object SplashOverlay {
  private var splashView: View? = null

  fun show(activity: Activity) {
    activity.runOnUiThread {
      showSplash(activity)
    }
  }

  fun hide(activity: Activity?, completion: (() -> Unit)?) {
    if (activity == null) {
      // With no activity there is no UI thread to post to, so the completion runs right away on
      // the caller's thread.
      completion?.invoke()
      return
    }

    activity.runOnUiThread {
      fadeOutAndRemove(completion)
    }
  }

  private fun showSplash(activity: Activity) {
    // A stored view that is already detached does not block a new splash.
    if (splashView?.parent != null) {
      return
    }

    val rootView = activity.window.decorView as? ViewGroup
      ?: return

    // Full-screen white overlay that swallows touches while the splash is shown
    val view = FrameLayout(activity).apply {
      setBackgroundColor(Color.WHITE)
      isClickable = true
      // Keeps screen readers from focusing the overlay.
      importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
      layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    }

    val imageView = ImageView(activity).apply {
      setBackgroundColor(Color.WHITE)
      scaleType = ImageView.ScaleType.FIT_CENTER
      adjustViewBounds = false
      setImageResource(SplashDrawables.splash)
    }

    view.addView(
      imageView,
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    )

    rootView.addView(
      view,
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
      )
    )
    splashView = view
  }

  private fun fadeOutAndRemove(completion: (() -> Unit)?) {
    val activeView = splashView ?: run {
      completion?.invoke()
      return
    }

    activeView.animate()
      .alpha(0f)
      .setDuration(120)
      .withEndAction {
        // Removal and the completion both wait until the fade ends.
        removeSplashView(activeView, completion)
      }
      .start()
  }

  private fun removeSplashView(view: View, completion: (() -> Unit)?) {
    (view.parent as? ViewGroup)?.removeView(view)
    if (splashView === view) {
      splashView = null
    }
    completion?.invoke()
  }
}
