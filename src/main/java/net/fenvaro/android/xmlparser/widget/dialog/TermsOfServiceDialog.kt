/*
 * Shows a terms-of-service dialog with an optional rounded icon and three tappable views, and
 * passes each tap to the host activity. An icon resource id is read from the fragment arguments in
 * onCreate and loaded with Glide in onViewCreated. The clause, exit and agree views all route to
 * onClick. Exit and agree dismiss the dialog first, and agree also stores the acceptance through
 * AdsUtils before the host is told.
 */
package net.fenvaro.android.xmlparser.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import fenvaro.app.tools.soundmeter.noisedetector.R
import promotion.AdsUtils
import promotion.ClickUtils

class TermsOfServiceDialog : DialogFragment(), View.OnClickListener {

    /**
     * Drawable resource id for the header icon. The value -1 means no icon and stays in place when
     * arguments are missing or lack ARG_ICON.
     */
    private var iconResId = -1

    override fun onClick(v: View) {
        when (v.id) {
            R.id.term_of_service_clause_text_view -> {
                // Each branch needs the host activity to implement TermsOfServiceCallback;
                // otherwise the tap is ignored and the dialog stays open.
                if (requireActivity() is TermsOfServiceCallback) {
                    (requireActivity() as TermsOfServiceCallback).onClauseClicked()
                }
            }
            R.id.exit_text_view -> {
                if (requireActivity() is TermsOfServiceCallback) {
                    dismissAllowingStateLoss()
                    (requireActivity() as TermsOfServiceCallback).onExitClicked()
                }
            }
            R.id.agree_text_view -> {
                if (requireActivity() is TermsOfServiceCallback) {
                    dismissAllowingStateLoss()
                    // The acceptance is stored before onAgreeClicked runs on the host.
                    AdsUtils.saveTermsOfServiceAgreed(requireContext())
                    (requireActivity() as TermsOfServiceCallback).onAgreeClicked()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            iconResId = it.getInt(ARG_ICON, -1)
        }
        // setStyle only takes effect before the dialog is built, which is why it runs here and not
        // in onCreateView.
        setStyle(STYLE_NORMAL, R.style.Promotion_TermsOfServiceDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is embedded, so the safe call skips this. Back presses
        // can still cancel, because isCancelable is left unchanged.
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(
            R.layout.layout_dialog_term_of_service,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val clauseTextView =
            view.findViewById<AppCompatTextView>(R.id.term_of_service_clause_text_view)
        val exitTextView: TextView = view.findViewById<AppCompatTextView>(R.id.exit_text_view)
        val agreeTextView: TextView = view.findViewById<AppCompatTextView>(R.id.agree_text_view)
        val iconImageView =
            view.findViewById<AppCompatImageView>(R.id.term_of_service_icon_image_view)

        // With no ARG_ICON, iconResId stays -1, Glide is skipped and the image view keeps whatever
        // the layout gives it.
        if (iconResId != -1) {
            Glide.with(requireContext()).load(iconResId)
                .transform(RoundedCorners(resources.getDimensionPixelOffset(R.dimen.promotion_term_of_service_icon_round_corner)))
                .into(iconImageView)
        }

        // The clause link gets its listener through the shared click helper
        ClickUtils.setOnClickListener(clauseTextView, this)
        exitTextView.setOnClickListener(this)
        agreeTextView.setOnClickListener(this)
    }

    /**
     * Implemented by the host activity, not by a parent fragment, since onClick casts
     * requireActivity().
     */
    interface TermsOfServiceCallback {

        fun onExitClicked()

        fun onAgreeClicked()

        fun onClauseClicked()

    }

    companion object {

        private const val ARG_ICON = "arg_icon"

    }

}
