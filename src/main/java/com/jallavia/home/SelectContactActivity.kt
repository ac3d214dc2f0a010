/*
 * Lets the user pick phone contacts and returns the picked entries to the caller as an activity
 * result. Once READ_CONTACTS is granted, loadContacts fills the two parallel lists of names and
 * phones that the adapter displays. The adapter reports each checkbox change through
 * onContactChecked, which maintains selectedContacts. The toolbar's right label toggles select-all
 * on the adapter. The invite button returns selectedContacts under "select_contact_list" with
 * RESULT_OK.
 */
package com.jallavia.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import androidx.loader.content.CursorLoader
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallavia.R
import com.jallavia.base.BaseActivity
import com.jallavia.utils.RunTimePermission
import kotlinx.android.synthetic.main.activity_select_contact.*

class SelectContactActivity : BaseActivity(), ContactsAdapter.ContactSelectListener {




    private lateinit var mRunTimePermission: RunTimePermission

    // This list runs parallel to contactPhones: index i in both lists belongs to the same phone
    // row.
    private val contactNames = arrayListOf<String>()

    private val contactPhones = arrayListOf<String>()

    private lateinit var selectContatAdapter: ContactsAdapter

    private val selectedContacts = arrayListOf<String>() ///select contact list to send invitations

    // Records which label tvRightNav shows; its click handler flips this value together with the
    // adapter's selection.
    private var selectAll = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_contact)
        setToolbarTitle(getString(R.string.title_select_contact), true, true)
        textTitle.text = getString(R.string.title_select_contact)
        imgBack.setImageResource(R.drawable.angle_left)
        imgBack.visibility = View.VISIBLE
        imgBack.setOnClickListener {
            onBackPressed()
        }

        tvRightNav.text = getString(R.string.lbl_select_all)
        setupListeners()
    }


    private fun setupListeners() {
        // The adapter has to exist before permission is requested, because loadContacts calls
        // notifyDataSetChanged on it from the grant callback.
        setupAdapter()///setup recyclerview for the contacts

        mRunTimePermission = RunTimePermission(this)
        mRunTimePermission.requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS),
            object : RunTimePermission.PermissionCallback {
                override fun onPermissionGranted() {
                    try {
                        loadContacts()
                    }catch (ex:Throwable){
                        ex.printStackTrace()
                    }
                }

                // If permission is denied, both lists stay empty, and the invite button returns
                // only what was already selected.
                override fun onPermissionDenied() {

                }
            })

        btnInviteContact.setOnClickListener {
            try
            {
                val intent = Intent()
                // If nothing was checked, the caller still gets RESULT_OK with an empty list.
                intent.putStringArrayListExtra("select_contact_list",getSelectedContacts())
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
            catch (ex: Throwable)
            {
                ex.printStackTrace()
            }

        }

        tvRightNav.setOnClickListener {
            try
            {
                // The first tap selects every contact and switches the label to unselect. The next
                // tap reverses both.
                if (!isSelectAll()){
                    tvRightNav.text = getString(R.string.lbl_unselelct_all)
                    selectContatAdapter.selectAllContacts()
                    setSelectAll(true)
                }else{
                    tvRightNav.text = getString(R.string.lbl_select_all)
                    selectContatAdapter.deselectAllContacts()
                    setSelectAll(false)
                }
            }
            catch (ex: Throwable)
            {
                ex.printStackTrace()
            }


        }

    }


    private fun setupAdapter() {
        selectContatAdapter = ContactsAdapter(this, contactNames, contactPhones, this)
        recyclerContactsList.adapter = selectContatAdapter
        recyclerContactsList.layoutManager = LinearLayoutManager(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwarded so RunTimePermission can call onPermissionGranted or onPermissionDenied.
        mRunTimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun loadContacts() {

        // Querying the Phone data table gives one row per phone number, so a contact with two
        // numbers appears twice.
        val PROJECTION = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // Rows are sorted by display name with UPPER(...) ASC, which ignores case, so "bob" and
        // "Alice" come out as Alice, then bob.
        val listLoader: CursorLoader = CursorLoader(
            this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            PROJECTION,
            null,
            null,
            "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ")ASC"
        )
        // loadInBackground runs the query directly on the calling thread, with no loader manager
        // involved.
        val cur: Cursor? = listLoader.loadInBackground()
        val idList = ArrayList<String?>()
        // On an empty result moveToFirst is false, and both lists stay empty.
        if (cur!!.moveToFirst()) {
            val idState: Int = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val nameState: Int = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)

            do {
                try {
                    // Both values are read before either list grows, so a row whose read throws is
                    // added to neither list and the two lists stay the same length.
                    val numberFromDB = cur.getString(idState)
                    val nameFromDB = cur.getString(nameState)
                    contactNames.add(nameFromDB)
                    contactPhones.add(numberFromDB)
                    // This is called once per row, so the adapter refreshes after every contact
                    // that is added.
                    selectContatAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            } while (cur.moveToNext())
            cur.close()
        }
    }

    // add does not check for duplicates, and remove takes out only the first equal string.
    override fun onContactChecked(item: String, position: Int, isChecked: Boolean) {
        if (isChecked) {
            selectedContacts.add(item)
        } else {
            selectedContacts.remove(item)
        }

    }

    // Returns the field itself, not a copy, so later selection changes show up in the returned
    // list.
    fun getSelectedContacts():ArrayList<String>{
        return selectedContacts
    }

    fun isSelectAll(): Boolean {
        return selectAll
    }

    fun setSelectAll(selectAll: Boolean) {
        this.selectAll = selectAll
    }
}
