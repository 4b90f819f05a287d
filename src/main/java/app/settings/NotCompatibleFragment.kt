/*
 * Shows a frameless dialog that points the user to the app with package
 * com.galvafen.melomaniaplus. When the view is created it checks once whether that package can be
 * opened, and it picks the button label and description to match: an open text when the app is
 * installed and a get text otherwise. The button asks PlayStoreIntents for an intent and starts
 * it, and the toolbar's close icon dismisses the dialog.
 */
package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.Toolbar
import app.equalizer.preset.PlayStoreIntents
import com.galvafen.melomania.R
import com.galvafen.melomania.ui.EqualizerCustomContinueButton

class NotCompatibleFragment : AppCompatDialogFragment() {

    companion object {
        fun newInstance(): NotCompatibleFragment =
            NotCompatibleFragment()
    }

    private fun openPlusApp() {
        // Nothing happens when there is no context. Nothing happens either when findOpenIntent
        // returns null.
        context?.packageManager?.let { packageManager ->
            PlayStoreIntents.findOpenIntent(packageManager, "com.galvafen.melomaniaplus")?.let { startActivity(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_not_compatible, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the fragment is not shown as a dialog, dialog is null and no animation is set.
        dialog?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        // The check runs only when the view is created, so installing the app while the dialog is
        // open does not change the texts.
        val isPlusInstalled = PlayStoreIntents.canOpen(
            context?.packageManager, "com.galvafen.melomaniaplus"
        )
        view.findViewById<EqualizerCustomContinueButton?>(R.id.not_compatible_touch_button)?.apply {
            setText(
                if (isPlusInstalled) R.string.not_compatible_open_app_title
                else R.string.not_compatible_get_app_title
            )
            setOnClickListener {
                openPlusApp()
            }
        }
        view.findViewById<Toolbar?>(R.id.not_compatible_touch_toolbar)?.apply {
            setNavigationIcon(R.drawable.ic_baseline_close_24)
            contentInsetStartWithNavigation = 0
            setNavigationOnClickListener {
                dismiss()
            }
        }
        view.findViewById<TextView?>(R.id.not_compatible_touch_description_text)?.apply {
            setText(
                if (isPlusInstalled) R.string.not_compatible_open_app_info
                else R.string.not_compatible_get_app_info
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the usual dialog frame around the layout.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

}
