package app.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.equalizer.preset.PlayStoreIntents
import com.galvafen.melomania.R
import com.galvafen.melomania.ViewIds
import com.galvafen.melomania.ui.EqualizerCustomContinueButton

class NotCompatibleFragment : f.c_2() {

    companion object {
        fun newInstance(): NotCompatibleFragment =
            NotCompatibleFragment()
    }

    private fun openPlusApp() {
        x()?.packageManager?.let { packageManager ->
            P1(PlayStoreIntents.findOpenIntent(packageManager, "com.galvafen.melomaniaplus"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_not_compatible, container, false)
    }

    override fun E0() {
        super.E0()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Y1()?.window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val isPlusInstalled = PlayStoreIntents.canOpen(
            x()?.packageManager, "com.galvafen.melomaniaplus"
        )
        view.findViewById<EqualizerCustomContinueButton?>(ViewIds.not_compatible_touch_button)?.apply {
            setText(
                if (isPlusInstalled) R.string.not_compatible_open_app_title
                else R.string.not_compatible_get_app_title
            )
            setOnClickListener {
                openPlusApp()
            }
        }
        view.findViewById<Toolbar?>(ViewIds.not_compatible_touch_toolbar)?.apply {
            setNavigationIcon(R.drawable.ic_baseline_close_24)
            contentInsetStartWithNavigation = 0
            setNavigationOnClickListener {
                W1()
            }
        }
        view.findViewById<TextView?>(ViewIds.not_compatible_touch_description_text)?.apply {
            setText(
                if (isPlusInstalled) R.string.not_compatible_open_app_info
                else R.string.not_compatible_get_app_info
            )
        }
    }

    override fun x0(savedInstanceState: Bundle?) {
        super.x0(savedInstanceState)
        g2(STYLE_NO_FRAME, R.style.AppTheme)
    }

}
