/*
 * Supplies the widget's list rows by returning a RecentFilesViewFactory built on the application
 * context, without passing on the request's intent.
 */
package com.ixsator.htmlviewer;

import android.content.Intent;
import android.widget.RemoteViewsService;

import viewer.RecentFilesViewFactory;

public class RecentFilesWidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RecentFilesViewFactory(getApplicationContext());
    }
}
