/*
 * Debug and layout helpers for views. They print a view's position and size to standard output,
 * fill a list with numbered sample rows, set or clear the window's fullscreen flag, and place
 * views side by side. setViewWidths logs each view it places through printView.
 */
package com.telteto.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class ViewUtils {

    // print logs of the position and size of a view
    public static void printView(String name, View view) {
        System.out.println(name + "=" + view);
        // A null view prints "name=null" and returns before any getter is called.
        if(view ==null) return;
        System.out.print("[" + view.getLeft());
        System.out.print(", " + view.getTop());
        System.out.print(", w=" + view.getWidth());
        System.out.println(", h=" + view.getHeight() + "]");
        System.out.println("mw=" + view.getMeasuredWidth() + ", mh="
                + view.getMeasuredHeight());
        System.out.println("scroll [" + view.getScrollX() + ","
                + view.getScrollY() + "]");
    }

    public static void initListView(Context context, ListView listView, String basename, int count, int rowLayout) {
        // Rows read basename followed by 1 to count, for example "item1", "item2". rowLayout must
        // be a layout whose root is a TextView, as this ArrayAdapter constructor requires.
        String items[]=new String[count];
        for (int i = 0; i < items.length; i++) {
            items[i]= basename+(i+1);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter(context, rowLayout, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                String logString = "itemaaaaaaaaaaaaaaaaaaaaaaaaaaaaa["+position+"]="+parent.getItemAtPosition(position);
                Toast toast = Toast.makeText(view.getContext(), logString, Toast.LENGTH_SHORT);
                toast.show();
                System.out.println(logString);
            }
        });
    }


    public static void setFullscreen(Activity activity, View currentDecor, boolean value) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (value) {
            // Changing the flag only edits the attributes object; setAttributes below applies it
            // to the window.
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (currentDecor != null) {
                // Leaving fullscreen also clears any system UI visibility flags on the decor view,
                // when one is given.
                currentDecor.setSystemUiVisibility(0);
            }
        }
        win.setAttributes(winParams);
    }

    /**
     * lays out each view in the array with the size of the initial view,
     * side by side to the right of it, from index 0 onward.
     */
    public static void setViewWidths(View initialView, View[] views) {
        int width = initialView.getWidth();
        int height = initialView.getHeight();
        for (int i = 0; i < views.length; i++) {
            View v = views[i];
            // Views sit one width apart starting at x = width, all with top 0. With width 100,
            // view 0 spans 100 to 200 and view 1 spans 200 to 300. The size is read once, so
            // before the first layout it is 0 and every view gets zero width.
            v.layout((i+1)*width, 0, (i+2)*width, height);
            printView("view["+i+"]", v);
        }

    }

}
