/*
 * Copies every file under stubs/houseads into the served folder, launches, and lets the house-ad
 * download finish. It then writes out the screen's visible leaf views, and those of the latest
 * dialog if it is still showing. print walks the view tree depth first and drops a hidden branch
 * whole. Each leaf prints its class, then its resource entry name and text where it has them.
 */
package us.QuateNor.Thermometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start (not one of the tests): under Robolectric, with the house-ad server stand-in
 * serving stubs/houseads, it starts the activity that the manifest's launcher intent names and
 * prints what its first screen shows. Run it with: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        // listFiles gives null if the folder is missing, and the loop then throws; Files.copy
        // without options refuses an existing target, which the fresh temporary folder avoids.
        for (File file : new File("stubs/houseads").listFiles()) {
            Files.copy(file.toPath(), new File(adsFolder.getRoot(), file.getName()).toPath());
        }
        Activity screen = launch();
        finishDownload();
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView());
        // The latest dialog may have been dismissed already, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Prints each visible view that has no children, with its id and text. */
    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so returning skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // A ViewGroup with no children falls through and prints as a leaf.
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
            return;
        }
        String line = "  " + view.getClass().getSimpleName();
        try {
            // A view without an id makes getResourceEntryName throw NotFoundException; the line is
            // then printed with no name.
            line += " " + view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException noId) {
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
    }
}
