/*
 * Stand-in for the watch SDK's extension utility library, which no registry serves here: only
 * what this project calls, written from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import java.io.ByteArrayOutputStream;

/**
 * One control on the watch: the host's events arrive at the callbacks, and each sender sends the
 * host one broadcast.
 */
public class ControlExtension {

    protected Context mContext;
    protected String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onObjectClick(ControlObjectClickEvent event) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        Intent intent = hostIntent(ExtensionService.ACTION_SHOW_LAYOUT);
        intent.putExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, layoutId);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_DATA, layoutData);
        send(intent);
    }

    protected void sendText(int layoutReference, String text) {
        Intent intent = hostIntent(ExtensionService.ACTION_SEND_TEXT);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_TEXT, text);
        send(intent);
    }

    protected void sendImage(int layoutReference, Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = hostIntent(ExtensionService.ACTION_SEND_IMAGE);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_IMAGE, png.toByteArray());
        send(intent);
    }

    protected void sendListCount(int layoutReference, int count) {
        Intent intent = hostIntent(ExtensionService.ACTION_LIST_COUNT);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_LIST_COUNT, count);
        send(intent);
    }

    protected void sendListPosition(int layoutReference, int position) {
        Intent intent = hostIntent(ExtensionService.ACTION_LIST_POSITION);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, layoutReference);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, position);
        send(intent);
    }

    protected void sendListItem(ControlListItem item) {
        Intent intent = hostIntent(ExtensionService.ACTION_LIST_ITEM);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_REFERENCE, item.layoutReference);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_POSITION, item.listItemPosition);
        intent.putExtra(ExtensionService.EXTRA_LIST_ITEM_ID, item.listItemId);
        intent.putExtra(ExtensionService.EXTRA_DATA_XML_LAYOUT, item.dataXmlLayout);
        intent.putExtra(ExtensionService.EXTRA_LAYOUT_DATA, item.layoutData);
        send(intent);
    }

    protected void showMenu(Bundle[] menuItems) {
        Intent intent = hostIntent(ExtensionService.ACTION_SHOW_MENU);
        intent.putExtra(ExtensionService.EXTRA_MENU_ITEMS, menuItems);
        send(intent);
    }

    protected void setScreenState(int state) {
        Intent intent = hostIntent(ExtensionService.ACTION_SCREEN_STATE);
        intent.putExtra(ExtensionService.EXTRA_SCREEN_STATE, state);
        send(intent);
    }

    /** A control view for each view of the inflated tree that has an id. */
    protected ControlViewGroup parseLayout(View layout) {
        ControlViewGroup group = new ControlViewGroup();
        addViews(layout, group);
        return group;
    }

    private static void addViews(View view, ControlViewGroup group) {
        if (view.getId() != View.NO_ID) {
            group.addView(new ControlView(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                addViews(parent.getChildAt(i), group);
            }
        }
    }

    private Intent hostIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(mHostAppPackageName);
        return intent;
    }

    /**
     * This stub sends a plain broadcast addressed only by the host package. The SDK's control also
     * adds the extension's package name as an extra and sends under the host-app permission.
     */
    private void send(Intent intent) {
        mContext.sendBroadcast(intent);
    }
}
