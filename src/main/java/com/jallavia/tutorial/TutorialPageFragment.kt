/*
 * Shows one tutorial page: the pager host creates it with a position in its arguments,
 * onCreateView inflates the layout, and onViewCreated picks one of four drawable pairs for that
 * position and sets the English or Russian image on the page's image view.
 */
package com.jallavia.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseFragment

class TutorialPageFragment : BaseFragment() {
    /*======================================LIST ITEM POSITION=======================================*/
    private fun showTutorialImage() {
        // Positions 0 to 3 each map to an English/Russian drawable pair. Missing arguments give
        // null, and any other number matches no branch, so in both cases the image view keeps its
        // layout default.
        when (this.arguments?.getInt("list_item_position")) {
            0 -> setTutorialImage(R.drawable.first_home_refresh, R.drawable.first_home_refresh_ru)
            1 -> setTutorialImage(R.drawable.second_home_refresh, R.drawable.second_home_refresh_ru)
            2 -> setTutorialImage(R.drawable.third_home_bump, R.drawable.third_home_bump_ru)
            3 -> setTutorialImage(R.drawable.four_home_hold, R.drawable.four_home_hold_ru)
        }
    }

    /*=========================================SET TUTORIAL IMAGE====================================*/
    private fun setTutorialImage(english: Int, russian: Int) {
        // Needs the view and context to exist, so it is only called from onViewCreated. A language
        // value of 1 selects the first drawable and any other value selects the second.
        view!!.findViewById<AppCompatImageView>(ViewIds.imgTut).setImageDrawable(ContextCompat.getDrawable(context!!, if (language == 1) english else russian))
    }

    /*==========================================NEW INSTANCE=========================================*/
    //Creating Fragment and passing parameters to bundle
    fun newInstance(position: Int): TutorialPageFragment {

        val f: TutorialPageFragment = TutorialPageFragment()
        val b: Bundle = Bundle()
        // The key must match the one read in showTutorialImage, or every page falls through to no
        // image change.
        b.putInt("list_item_position", position)
        f.arguments = b

        return f
    }

    /*=======================================ON CREATE VIEW==========================================*/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tut, container, false)

    }

    /*=========================================ON VIEW CREATED=======================================*/
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showTutorialImage()
    }
}
