/*
 * Shows a bottom sheet that asks the user to pick one of four flag reasons and reports the choice
 * to a listener. The listener is attached through newInstance, and the sheet view is inflated with
 * data binding. Submit turns the checked radio button into an index and looks up its string key,
 * then dismisses; with nothing checked it shows an error line instead. Changing the selection
 * hides that error again, and cancel just dismisses.
 */
package com.mingle.twine.coinsdialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.innovate.BlackPeopleMingle.R
import com.mingle.twine.databinding.DialogFlagOptionBinding

class FlagOptionDialog : BaseBottomSheetDialogFragment(), View.OnClickListener {

    private lateinit var binding: DialogFlagOptionBinding
    /**
     * Set only in newInstance and not stored in arguments, so if the system recreates the fragment
     * through its no-argument constructor this stays null and submit only dismisses.
     */
    private var optionListener: OptionListener? = null

    /**
     * Keys are sent together with the chosen index; an index outside 0..3 would look up a null
     * key.
     */
    private val optionLabels: Map<Int, String> = mapOf(
        0 to "inappropriate_media",
        1 to "sexual_harassment",
        2 to "monetary_scam",
        3 to "fake_profile"
    )

    companion object {
        @JvmStatic
        fun newInstance(listener: OptionListener): FlagOptionDialog {
            val dialog = FlagOptionDialog()
            dialog.optionListener = listener
            return dialog
        }
    }

    private fun setErrorVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the error line's space, so showing it does not shift
        // the other views.
        binding.tvErrorNotSelected.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun submitOption(optionPosition: Int) {
        optionListener?.onOptionSelected(optionPosition, optionLabels[optionPosition])
        dismiss()
    }

    override fun onCreateSheetView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_flag_option,
            container,
            false
        )
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set here, after the dialog exists, so the sheet is expanded as soon as it appears
        // instead of opening part way.
        dialog?.setOnShowListener(BottomSheetExpander)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.btnSubmit.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)

        // Any change of checked option clears an error shown by an earlier empty submit.
        binding.groupOption.setOnCheckedChangeListener { _, _ ->
            setErrorVisible(false)
        }
    }

    override fun onClick(v: View?) {
        if (v == binding.btnSubmit) {
            val checkedId = binding.groupOption.checkedRadioButtonId
            // Maps the checked button to a key index; for example radio_option_3 gives 2, which
            // sends "monetary_scam". With nothing checked the id is -1 and matches no case.
            val selectedIndex = when (checkedId) {
                R.id.radio_option_1 -> 0
                R.id.radio_option_2 -> 1
                R.id.radio_option_3 -> 2
                R.id.radio_option_4 -> 3
                else -> -1
            }
            if (selectedIndex >= 0) {
                submitOption(selectedIndex)
            } else {
                setErrorVisible(true)
            }
        } else if (v == binding.btnCancel) {
            dismiss()
        }
    }


    interface OptionListener {
        fun onOptionSelected(index: Int, key: String?)
    }
}
