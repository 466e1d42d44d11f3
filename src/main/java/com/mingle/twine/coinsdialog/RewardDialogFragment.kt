/*
 * newInstance stores the reward type and amount in the fragment's arguments, so they survive the
 * fragment being recreated. onCreateDialog reads them back and builds a plain AlertDialog with a
 * title, a formatted message and an OK button.
 */
package com.mingle.twine.coinsdialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.innovate.BlackPeopleMingle.R

/**
 * Tells the user what a lucky spin won: the amount and the kind of reward.
 */
class RewardDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val type = arguments?.getString(REWARD_TYPE)
        // If there are no arguments, the amount is 0; if the key is missing, Bundle.getInt also
        // gives 0.
        val amount = arguments?.getInt(REWARD_AMOUNT) ?: 0
        // "coin" and "lucky_point" become translated labels, any other type is shown as it is, and
        // null shows as an empty string.
        val typeText = when (type) {
            "coin" -> getString(R.string.tw_reward_type_coin)
            "lucky_point" -> getString(R.string.tw_reward_type_lucky_point)
            else -> type.orEmpty()
        }
        return AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tw_lucky_spin_reward_title)
                .setMessage(getString(R.string.tw_lucky_spin_reward_message, amount, typeText))
                .setPositiveButton(R.string.tw_ok, null)
                .create()
    }

    companion object {
        private const val REWARD_TYPE = "reward_type"
        private const val REWARD_AMOUNT = "reward_amount"

        @JvmStatic
        fun newInstance(rewardType: String?, rewardAmount: Int): RewardDialogFragment {
            val fragment = RewardDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(REWARD_TYPE, rewardType)
                putInt(REWARD_AMOUNT, rewardAmount)
            }
            return fragment
        }
    }
}
