package com.galvafen.melomania.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone's part around the app under Robolectric: starts the launcher as a phone does,
 * starts every screen the app asks for, finishes what the app finishes, hands results back, and
 * lets the user click, type, go back and wait. Used by the start harness and by the job tests.
 */
public class AppDriver {

    /**
     * One started activity, with the activity that asked for it and the request code, so its
     * result can be handed back when it finishes. The code is -1 for screens the driver started
     * itself.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity requester;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Activity requester, int requestCode, Intent intent) {
            this.controller = controller;
            this.requester = requester;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started screens in order, with the top one last.
     */
    private final List<Screen> stack = new ArrayList<>();
    /** Intents the app sent out of itself (mail app, store, browser, settings). */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the launcher activity from the launch intent, as the phone's home screen does. */
    public AppDriver start() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the app with a link, as the phone does when the user taps it (the email sign-in link). */
    public AppDriver open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        return start(intent);
    }

    private AppDriver start(Intent intent) {
        // The intent is resolved to a component first, because launch loads the activity by its
        // class name.
        ComponentName name = intent.resolveActivity(app.getPackageManager());
        intent.setComponent(name);
        launch(intent, null, -1);
        settle();
        return this;
    }

    public Activity current() {
        // This is null once every screen has closed.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Activity requester, int requestCode) {
        Class<? extends Activity> type;
        try {
            // An intent naming a class that cannot be loaded fails the test here.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity below = current();
        // The screen below is paused before the new one is made and stopped after it is up, in the
        // order Android uses for a start. A finishing screen is left for follow to end.
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // The screen is added before setup, so starts made while it is created are seen with it on
        // top.
        stack.add(new Screen(controller, requester, requestCode, intent));
        controller.setup();
        if (below != null && !below.isFinishing()) {
            stackScreenOf(below).controller.stop();
        }
    }

    private Screen stackScreenOf(Activity activity) {
        for (Screen s : stack) {
            if (s.controller.get() == activity) {
                return s;
            }
        }
        return null;
    }

    /** Starts what the app started and ends what it finished; true when the screens changed. */
    private boolean follow() {
        boolean changed = false;
        // What the app started (the top screen did, finishing or not) is started before a
        // finished screen ends.
        Activity above = current();
        ShadowActivity.IntentForResult next;
        // Every start the top screen asked for is handled in order. Starts made by the new screens
        // are taken on the next pass.
        while (above != null && (next = shadowOf(above).getNextStartedActivityForResult()) != null) {
            handleStart(next.intent, above, next.requestCode);
            changed = true;
        }
        // Finished screens end only on a pass with no new starts. A screen that finishes while
        // starting another therefore ends after the other is up.
        if (changed) {
            return true;
        }
        // This walks from the top down. A finished screen below the top is already stopped, so it
        // is only destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            Activity a = s.controller.get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            if (top) {
                s.controller.pause().stop();
            }
            s.controller.destroy();
            stack.remove(i);
            // A result goes back only for a screen started for one (code 0 or more) whose
            // requester is still alive.
            if (s.requester != null && s.requestCode >= 0 && !s.requester.isFinishing()) {
                shadowOf(s.requester).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            if (top) {
                // The screen below comes back; what it does then is followed on the next pass.
                if (!stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                return true;
            }
            changed = true;
        }
        return changed;
    }

    private void handleStart(Intent intent, Activity requester, int requestCode) {
        // A permission request gets no screen. All names are granted, and the all-zero array
        // reports PERMISSION_GRANTED for each.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The phone asks the user, who allows.
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(app).grantPermissions(names);
            requester.onRequestPermissionsResult(requestCode, names, new int[names.length]);
            return;
        }
        ComponentName name = intent.getComponent();
        // An implicit intent is resolved here. One that resolves to no activity of this app goes
        // to outside, and nothing starts.
        if (name == null) {
            name = intent.resolveActivity(app.getPackageManager());
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            System.out.println("(the app sent out of itself: " + intent + ")");
            return;
        }
        intent.setComponent(name);
        launch(intent, requester, requestCode);
    }

    /** Runs what is due on the main thread and follows the screens. */
    public AppDriver settle() {
        // This makes up to 50 rounds of running the looper and following screens. It stops once a
        // round changes nothing, and the cap keeps screens that keep starting each other from
        // hanging the test.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!follow()) {
                break;
            }
        }
        return this;
    }

    /**
     * Real milliseconds that pass with each 100 ms of the app's clock. Tests run it ten times faster;
     * the start harness runs it in real time, as a phone does, so the app's background work (its
     * own timers on worker threads among it) keeps pace with its main thread.
     */
    public static long realMillisPer100 = 10;

    /** Lets time pass: the app's timers run and its background work (network, database) ends. */
    public AppDriver waitFor(long millis) {
        // Time moves in 100 ms steps, so 250 ms runs three steps (0, 100, 200) and moves the clock
        // by 300 ms.
        for (long t = 0; t < millis; t += 100) {
            try {
                // The real sleep gives worker threads time before the main looper's clock moves
                // on.
                Thread.sleep(realMillisPer100);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, and the wait goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Screens are followed after each step, so a timer that starts or finishes a screen is
            // seen at once.
            settle();
        }
        return settle();
    }

    /** The window the user sees on top: a showing dialog of the top screen, else the top screen. */
    public View top() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** The last dialog shown over the top screen that still shows (a screen underneath keeps its own). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Only showing dialogs whose context leads to the top screen count. One left open
            // under another screen, or one dismissed, is skipped.
            if (screenOf(shown.get(i).getContext()) == current() && shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The screen that a context (a view's or a dialog's) was made for. */
    public static Context screenOf(Context context) {
        // This unwraps wrappers, such as a theme or a dialog's context, until an Activity or a
        // plain context is reached. It can therefore return the application.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** True, and said, when the view or a parent is off: as on a phone, it takes no tap. */
    private static boolean off(View v, String what) {
        // This climbs through every parent, and any disabled one blocks the tap.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (!p.isEnabled()) {
                System.out.println("(" + what + " is off: the tap does nothing)");
                return true;
            }
        }
        return false;
    }

    public int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier gives 0 for an unknown name. Failing here names the id rather than leaving
        // a null view for later.
        if (id == 0) {
            throw new IllegalArgumentException("no view id " + name);
        }
        return id;
    }

    public <T extends View> T view(String idName) {
        // The top window is searched first. A view on the screen under an open dialog is still
        // found.
        T view = top().findViewById(id(idName));
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id(idName));
        }
        if (view == null) {
            throw new AssertionError("no @id/" + idName + " on this screen:\n" + describe());
        }
        return view;
    }

    /** Taps a view: it is pressed while it handles the click, as under a finger. */
    public AppDriver click(String idName) {
        View v = view(idName);
        if (off(v, "@id/" + idName)) {
            return settle();
        }
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        return settle();
    }

    /** Taps row n of a list. */
    public AppDriver row(String listIdName, int n) {
        // An empty id takes the first list in the top window.
        View found = listIdName.isEmpty() ? firstList(top()) : view(listIdName);
        if (off(found, "the list")) {
            return settle();
        }
        if (found instanceof AbsListView) {
            AbsListView items = (AbsListView) found;
            // The row view is made fresh from the adapter, with nothing recycled, and is used only
            // for the enabled check and the click.
            View item = items.getAdapter().getView(n, null, items);
            if (off(item, "row " + n)) {
                return settle();
            }
            items.performItemClick(item, n, items.getItemIdAtPosition(n));
            return settle();
        }
        RecyclerView list = (RecyclerView) found;
        // A RecyclerView has no view holders until it is laid out. A row below 4000 px gets no
        // holder and fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        if (holder == null) {
            throw new AssertionError("no row " + n + " in @id/" + listIdName);
        }
        if (off(holder.itemView, "row " + n)) {
            return settle();
        }
        holder.itemView.performClick();
        return settle();
    }

    /** The first list on the screen (a screen of outside code gives its list no id). */
    private static View firstList(View v) {
        if (v instanceof AbsListView || v instanceof RecyclerView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View list = firstList(((ViewGroup) v).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    public AppDriver type(String idName, String text) {
        EditText field = view(idName);
        field.requestFocus();
        field.setText(text);
        return settle();
    }

    /** Closes every screen, as a user who leaves the app for good. */
    public void close() {
        // Finishing the top and settling removes it from the stack. The loop ends when the stack
        // is empty.
        while (current() != null) {
            current().finish();
            settle();
        }
    }

    /** Taps the link in a view's text: as a tap on it does, the first clickable span there handles it. */
    public AppDriver link(String idName) {
        TextView text = view(idName);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The span's onClick is called directly, with no layout or touch.
        links[0].onClick(text);
        return settle();
    }

    /** Swipes a pager to page n. */
    public AppDriver page(String idName, int n) {
        this.<ViewPager>view(idName).setCurrentItem(n, false);
        return settle();
    }

    /** Drags a seek bar's thumb to progress and lets go, as a finger does. */
    public AppDriver drag(String idName, int progress) {
        SeekBar bar = view(idName);
        // Progress maps to x inside the padded track. With width 1000, padding 20, min 0 and max
        // 100, progress 25 touches x = 20 + 1000 × 25 / 100 = 270.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, bar.getPaddingLeft() + width * (progress - bar.getMin()) / (float) (bar.getMax() - bar.getMin()),
                bar.getHeight() / 2f);
        return settle();
    }

    /** Taps link n (0: the first) in a text view's text. */
    public AppDriver link(String idName, int n) {
        TextView text = view(idName);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The touch goes one character into the span, so it falls inside the link rather than on
        // its edge.
        int at = spanned.getSpanStart(links[n]) + 1;
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(at);
        // The point is in view coordinates: the glyph's x and the middle of its line, shifted by
        // padding and scroll.
        touch(text, layout.getPrimaryHorizontal(at) + text.getTotalPaddingLeft() - text.getScrollX(),
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop() - text.getScrollY());
        return settle();
    }

    private static void touch(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same time and point make a tap, not a long press or a drag.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    public AppDriver back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // An open dialog takes the back key, and the screen under it gets nothing.
            dialog.onBackPressed();
        } else {
            // The key goes down and up, as on a phone: a screen that handles the down key itself
            // (and doesn't pass it on) is not also sent back.
            Activity a = current();
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        return settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen as text: each shown view with its id and text, then an open dialog and the last toast. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity a = current();
        out.append("screen ").append(a == null ? "(none)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) {
            tree(a.getWindow().getDecorView(), 1, out);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog\n");
            tree(dialog.getWindow().getDecorView(), 1, out);
        }
        if (toast() != null) {
            out.append("toast \"").append(toast()).append("\"\n");
        }
        // Posted notifications are listed as well.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            out.append("notification \"").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        return out.toString();
    }

    private void tree(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        // A view with no id has -1. An id with no resource name throws and is printed without one.
        if (v.getId() > 0) {
            try {
                id = " @id/" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? " <" + ((WebView) v).getUrl() + ">" : "";
        // A layout with neither id nor text is not printed. Its children keep its depth, which
        // keeps the tree short.
        boolean shown = !id.isEmpty() || !text.isEmpty() || !(v instanceof ViewGroup);
        if (shown) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName()).append(id).append(text)
                    .append(v.isEnabled() ? "" : " (off)")
                    .append(v instanceof Checkable && ((Checkable) v).isChecked() ? " (checked)" : "")
                    .append(v.isSelected() ? " (selected)" : "")
                    .append(v instanceof ProgressBar ? " [" + ((ProgressBar) v).getProgress() + "]" : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                tree(g.getChildAt(i), shown ? depth + 1 : depth, out);
            }
        }
    }

    /** Saves what the screen shows (the activity, with an open dialog drawn over it) as a PNG. */
    public void screenshot(File file) throws IOException {
        if (current() == null) {
            return; // the app has closed
        }
        View decor = current().getWindow().getDecorView();
        // A view not laid out has size 0. At least 1 px keeps createBitmap from throwing.
        int w = Math.max(1, decor.getWidth()), h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // The screen is dimmed and the dialog drawn centred over it. A dialog taller than the
            // screen starts at the top edge.
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((w - d.getWidth()) / 2f, Math.max(0, h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The folder is made if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
