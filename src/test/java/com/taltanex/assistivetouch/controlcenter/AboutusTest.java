/*
 * Robolectric test of the about screen: the rate and more-apps buttons are clicked first to show
 * that neither closes the activity, then the back button must leave it finishing.
 */
package com.taltanex.assistivetouch.controlcenter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutusTest {

    @Test
    public void backButton_closesTheScreen() {
        Aboutus about = Robolectric.setupActivity(Aboutus.class);
        about.findViewById(R.id.aboutus_btnRate1).performClick();
        about.findViewById(R.id.aboutus_btnmoreapp11).performClick();
        assertFalse(about.isFinishing());
        about.findViewById(R.id.aboutus_btnback).performClick();
        assertTrue(about.isFinishing());
    }
}
