/*
 * Shows a list of sort options, highlights the one passed in, and returns the chosen one to the
 * caller. The "sort_value" extra is 1-based both on the way in and on the way out, while the
 * adapter position is 0-based, so both ends shift the value by one. setupRecyclerView must run
 * before the first selection because it creates the adapter.
 */
package com.jallavia.ads.sortfilterads

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import com.jallavia.R
import com.jallavia.base.BaseActivity

class SortActivity : BaseActivity(), View.OnClickListener
{
    private lateinit var adapter: SortAdapter

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sort)

        setupToolbar()
        setupRecyclerView()
        setupApplyButton()

        // A missing extra defaults to 1, which selects position 0; for example, sort_value 3
        // selects position 2.
        adapter.selectItem(intent.getIntExtra("sort_value", 1) - 1)
    }

    private fun setupRecyclerView()
    {
        val items: Array<String> = resources.getStringArray(R.array.sortItems)
        adapter = SortAdapter(items)
        findViewById<RecyclerView>(ViewIds.rvSort).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvSort).adapter = adapter
    }

    private fun setupApplyButton()
    {
        findViewById<AppCompatButton>(ViewIds.btnApply).setOnClickListener(this)
    }

    private fun setupToolbar()
    {
        val tvRightNav: AppCompatTextView = findViewById(ViewIds.tvRightNav)
        tvRightNav.visibility = View.GONE
        val title: String = getString(R.string.lbl_sort)
        setToolbarTitle(title, isShowAppLogo = true, isShowBackBtn = true)
    }

    override fun onClick(v: View?)
    {
        // Only the apply button is handled, and a null view throws here.
        if (v!!.id == findViewById<AppCompatButton>(ViewIds.btnApply).id)
        {
            /*Adding intent data*/
            val intent = Intent()
            // Turns the 0-based position back into the 1-based value, so position 0 is returned as
            // 1.
            intent.putExtra("sort_value", adapter.selectedPosition + 1)
            setResult(RESULT_OK, intent)
            finish()
        }
    }
}
