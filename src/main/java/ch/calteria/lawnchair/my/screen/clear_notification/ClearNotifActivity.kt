/*
 * Lists notifications from NotificationViewModel in a RecyclerView. Swiping a row away goes
 * through SwipeToDeleteCallback and the adapter, and comes back here as onRemoveItem, which asks
 * the view model to drop the item. Tapping a row opens that app. The clear button empties the list
 * through the view model and moves on to FinishActivity. The screen only redraws when the view
 * model's LiveData emits, and updateUI switches between the list and an empty-state text.
 */
package ch.calteria.lawnchair.my.screen.clear_notification

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import ch.calteria.lawnchair.LawnchairApp
import ch.calteria.lawnchair.my.model.optimizer.NotificationItem
import ch.calteria.lawnchair.my.screen.optimizer.finish.FinishActivity
import ch.calteria.lawnchair.my.screen.utils.YandexHelper
import com.android.launcher3.R
import kotlinx.android.synthetic.main.activity_clear_notif.*

class ClearNotifActivity : AppCompatActivity(), NotificationItemAdapter.NotificationItemAdapterLisneter
{

    // Both fields are set in onCreate and must not be read before it runs.
    private lateinit var viewModel : NotificationViewModel
    private lateinit var adapter : NotificationItemAdapter

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_notif)
        viewModel = ViewModelProviders.of(this).get(NotificationViewModel::class.java)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = NotificationItemAdapter(this, this.packageManager, this)
        recyclerView.adapter = adapter
        // The swipe callback is given the adapter, so the helper is attached after the adapter
        // exists.
        val swipeHandler = SwipeToDeleteCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        btnClear.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v : View?)
            {
                // The list is cleared first, then initAdHelperAndInter is called on the
                // application with a string resource, and FinishActivity is opened with an empty
                // string and 6.
                viewModel.clearNotificationItemList()
                (applicationContext as LawnchairApp).initAdHelperAndInter(R.string.ad_inter_notification)
                startActivity(FinishActivity.makeIntent(this@ClearNotifActivity, "", 6))
            }
        })
        ivSettings.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@ClearNotifActivity, ClearNotificationIgnoreActivity::class.java))
            }
        })

        // Observing with the activity as lifecycle owner delivers values only while it is active;
        // null emissions are skipped.
        viewModel
                .getNotificationListLiveData()
                .observe(this,
                        Observer<List<NotificationItem>>
                        { notificationItemList ->
                            if (notificationItemList != null) updateUI(notificationItemList)})
    }

    private fun updateUI(list : List<NotificationItem>)
    {
        // INVISIBLE keeps the views' layout space. On an empty list the adapter keeps its last
        // data and is only hidden.
        if (list.isNotEmpty())
        {
            recyclerView.visibility = View.VISIBLE
            btnClear.visibility = View.VISIBLE
            tvEmpty.visibility = View.INVISIBLE
            adapter.changeDataSet(list)
        } else
        {
            recyclerView.visibility = View.INVISIBLE
            btnClear.visibility = View.INVISIBLE
            tvEmpty.visibility = View.VISIBLE
        }
    }

    override fun onResume()
    {
        super.onResume()
        YandexHelper.reportScreen("ClearNotif Screen")
    }

    override fun onClickItem(notificationItem : NotificationItem)
    {
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // then the tap does nothing.
        val i = packageManager.getLaunchIntentForPackage(notificationItem.packageName)
        if (i != null)
        {
            // Assigning flags replaces any flags already set on the launch intent with NEW_TASK
            // alone.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        }
    }

    override fun onRemoveItem(notificationItem : NotificationItem)
    {
        viewModel.removeNotificationItem(notificationItem)
    }

}
