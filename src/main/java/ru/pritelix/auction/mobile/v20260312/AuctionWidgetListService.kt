/*
 * The service the launcher binds through the widget's adapter intent; it hands the list its factory.
 */
package ru.pritelix.auction.mobile.v20260312

import android.content.Intent
import android.widget.RemoteViewsService

class AuctionWidgetListService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        AuctionWidgetListFactory(applicationContext)
}
