/*
 * Each test launches activities through AppTestBase against the stub server, after setting the
 * server's check result or upgrade fields, then reads tabs, preferences, notifications, dialogs
 * and started intents. The start check decides which tabs exist, an upgrade is stored on one start
 * and notified on the next, the rate prompt depends on an installed market package, and a push
 * intent carries its JSON in the com.parse.Data extra. Tests that launch several times rely on
 * preferences and database rows kept between those launches.
 */
package com.brivario.bbmanga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TabHost;

import com.brivario.bbmanga.activity.GengXinActivity;
import com.brivario.bbmanga.activity.MainTabsActivity;
import com.brivario.bbmanga.activity.ZhangJieActivity;
import com.brivario.bbmanga.db.DBAction;
import com.brivario.bbmanga.rest.MangaRest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {

    /**
     * Switches to the tag and compares the current tag; TabHost ignores an unknown tag, so the
     * compare fails. The previous tab is restored, so the current tab can still be checked
     * afterwards.
     */
    private static boolean hasTab(TabHost tabs, String tag) {
        String current = tabs.getCurrentTabTag();
        tabs.setCurrentTabByTag(tag);
        boolean found = tag.equals(tabs.getCurrentTabTag());
        tabs.setCurrentTabByTag(current);
        return found;
    }

    @Test
    public void passingCheckAddsTheFiveTabsAndIsStored() {
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // setUpServerAndJobs sets checkResult to 0, so the check passes and online is the opening
        // tab.
        assertEquals("online", tabs.getCurrentTabTag());
        for (String tag : new String[]{"search", "favorite", "loading", "settings"}) {
            assertTrue(tag, hasTab(tabs, tag));
        }
        // Exactly five tabs: online plus the four checked, with no open tab.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertTrue(!hasTab(tabs, "open"));
        // The result lands in the activity's own preferences; -1 would mean nothing was stored.
        assertEquals(Strings.CHECK_PASS, activity.getPreferences(Activity.MODE_PRIVATE).getInt(Strings.CHECK_RESULT, -1));
    }

    @Test
    public void failingCheckKeepsOnlyTheOpenTab() {
        // A check result of 1 fails the check: only the open tab remains and CHECK_FAIL is stored.
        server.checkResult = 1;
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals("open", tabs.getCurrentTabTag());
        assertTrue(!hasTab(tabs, "online") && !hasTab(tabs, "settings"));
        assertEquals(Strings.CHECK_FAIL, activity.getPreferences(Activity.MODE_PRIVATE).getInt(Strings.CHECK_RESULT, -1));
    }

    @Test
    public void newerVersionIsStoredThenNotifiedAndOffered() {
        server.upgradeVersion = 2;
        server.upgradeUrl = "http://downloads.test/bbmanga.apk";
        launch(MainTabsActivity.class, new Intent());
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first start only stores version 2 and posts no notification.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, context.getSharedPreferences(Strings.APP_SECTION, 0).getInt(Strings.APP_VERSION, 0));

        // The second start, with version 2 already stored, posts one notification.
        launch(MainTabsActivity.class, new Intent());
        assertEquals(1, shadowOf(notifications).size());

        // update_now opens upgradeUrl with ACTION_VIEW and finishes; update_later only finishes,
        // and the count stays at one.
        GengXinActivity update = launch(GengXinActivity.class, new Intent());
        update.findViewById(R.id.update_now).performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://downloads.test/bbmanga.apk", view.getDataString());
        assertTrue(update.isFinishing());

        GengXinActivity later = launch(GengXinActivity.class, new Intent());
        later.findViewById(R.id.update_later).performClick();
        assertTrue(later.isFinishing());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void ratePromptShowsOnTheFifteenthStartWhenTheMarketIsThere() {
        PackageInfo market = new PackageInfo();
        market.packageName = Strings.ANDROID_MARKET_PKG;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        // Starts 1 to 14 show no dialog; the fifteenth shows the prompt.
        for (int start = 1; start < 15; start++) {
            launch(MainTabsActivity.class, new Intent());
            assertNull(ShadowDialog.getLatestDialog());
        }
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button stores FEED_BACK as true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean(Strings.FEED_BACK, false));
    }

    @Test
    public void withoutTheMarketTheRatePromptIsSwitchedOff() {
        // With no market package installed, the first start already stores FEED_BACK as true.
        MainTabsActivity activity = launch(MainTabsActivity.class, new Intent());
        assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getBoolean(Strings.FEED_BACK, false));
    }

    /**
     * Builds the intent a push opens, with the payload JSON in the com.parse.Data extra.
     */
    private static Intent push(String json) {
        return new Intent(RuntimeEnvironment.getApplication(), MainTabsActivity.class).putExtra("com.parse.Data", json);
    }

    @Test
    public void openedPushesOfEachType() {
        // A mangaofday push starts ZhangJieActivity with a MangaInfo under item_id, named from the
        // payload.
        MainTabsActivity manga = launch(MainTabsActivity.class, push("{\"type\":\"mangaofday\",\"name\":\"Iron Harbor\","
                + "\"detail\":\"d\",\"photo\":\"\",\"total\":2,\"chapter_max\":2000,\"click\":1}"));
        Intent started = shadowOf(manga).getNextStartedActivity();
        assertEquals(ZhangJieActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Iron Harbor", ((MangaRest.MangaInfo) started.getSerializableExtra("item_id")).name);

        // A promot push shows a dialog titled from the payload; after recreation, dialog id 2
        // rebuilds it, and its positive button opens the payload url.
        launch(MainTabsActivity.class, push("{\"type\":\"promot\",\"title\":\"Hello\",\"msg\":\"News\",\"url\":\"http://news.test/\"}"));
        assertEquals("Hello", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        MainTabsActivity rotated = recreateLast(MainTabsActivity.class);
        // After recreation the framework rebuilds the shown dialog through onCreateDialog.
        AlertDialog promo = ReflectionHelpers.callInstanceMethod(rotated, "onCreateDialog", ReflectionHelpers.ClassParameter.from(int.class, 2));
        promo.show();
        assertEquals("Hello", shadowOf(promo).getTitle().toString());
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("http://news.test/", shadowOf(rotated).getNextStartedActivity().getDataString());

        // After an update push naming a favourite, that favourite has four chapter rows.
        DBAction.saveMangaToFav(manga("Moon Garden"));
        launch(MainTabsActivity.class, push("{\"type\":\"update\",\"name\":\"Moon Garden\",\"chapter\":\"3\"}"));
        assertEquals(4, DBAction.getChapterCount(manga("Moon Garden")));
    }
}
