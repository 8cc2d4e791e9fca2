/*
 * main runs Host as its single JUnit test so RobolectricTestRunner can build the Android
 * environment. It prints each failure's trace and exits with 0 on success and 1 otherwise.
 * Host.run reads commands until standard input ends. For each command, invoke finds the method by
 * reflection and convert turns each word into its parameter type, while the main thread steps the
 * looper until the GL-thread runnable completes the future. settle and printNews then print the
 * new output. A failing command is printed and the loop goes on.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * The start: Robolectric plays the Android host and launches AppActivity as Android would. Then each
 * line read from standard input is one static call as the game's script makes it through the
 * engine's bridge, on the GL thread: class name, method name, arguments, separated by spaces. After
 * each call the main looper and the background work run on real time until two seconds pass with
 * nothing new; the console prints the call's return value, each script handed to evalString, each
 * toast and each activity started, and launches the app's own started activities.
 */
public class GameConsole {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private static final long QUIET_MS = 2000;
        private static final long STEP_MS = 50;
        /**
         * How many bridge log entries and toasts are already printed, so printNews prints only
         * later ones.
         */
        private int scriptsShown = 0;
        private int toastsShown = 0;

        @Test
        public void run() throws Exception {
            // setup drives the activity to resumed, so onCreate's module setup has run before the
            // first command.
            AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            System.out.println("AppActivity started");
            // Output from startup, such as ad preloads, prints before the first command is read.
            settle(activity);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // Example: "com.sydevex.ads.AdController IsRewardAdReady" splits into two words
                // and calls with no arguments. An argument can't contain spaces, and blank or
                // one-word lines are skipped.
                String[] words = line.trim().split("\\s+");
                if (words.length < 2) {
                    continue;
                }
                CompletableFuture<Object> call = new CompletableFuture<Object>();
                activity.runOnGLThread(() -> {
                    try {
                        call.complete(invoke(words));
                    } catch (Throwable e) {
                        call.completeExceptionally(e);
                    }
                });
                // Stepping here lets main-thread work posted by the call run while the call is
                // still in progress.
                while (!call.isDone()) {
                    step();
                }
                try {
                    System.out.println("=> " + call.get());
                } catch (Exception e) {
                    // get wraps the failure in ExecutionException. Its cause is what invoke threw,
                    // which is an InvocationTargetException when the called method itself threw.
                    System.out.println("=> failed: " + e.getCause());
                }
                settle(activity);
            }
        }

        private static Object invoke(String[] words) throws Exception {
            Class<?> target = Class.forName(words[0]);
            int argCount = words.length - 2;
            // getMethods lists public methods, inherited ones too. The first static one with this
            // name and argument count is called, so among overloads with equal counts the choice
            // depends on that order.
            for (Method method : target.getMethods()) {
                if (method.getName().equals(words[1]) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == argCount) {
                    Class<?>[] types = method.getParameterTypes();
                    Object[] values = new Object[argCount];
                    for (int i = 0; i < argCount; i++) {
                        values[i] = convert(words[i + 2], types[i]);
                    }
                    // A null receiver suits the static methods picked above.
                    return method.invoke(null, values);
                }
            }
            throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + argCount + " arguments");
        }

        private static Object convert(String word, Class<?> type) {
            // Only int, float and boolean are parsed; any other parameter gets the word as a
            // String. parseBoolean gives false for anything but "true" in any case. A bad number
            // throws NumberFormatException, which is reported as the call's failure.
            if (type == int.class) {
                return Integer.parseInt(word);
            } else if (type == float.class) {
                return Float.parseFloat(word);
            } else if (type == boolean.class) {
                return Boolean.parseBoolean(word);
            }
            return word;
        }

        /** Runs the main looper on real time until QUIET_MS pass with nothing new to print. */
        private void settle(AppActivity activity) throws InterruptedException {
            // Each piece of news resets the clock: with news at 1.2 s, settle returns no sooner
            // than 3.2 s.
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < QUIET_MS) {
                step();
                if (printNews(activity)) {
                    quietSince = System.currentTimeMillis();
                }
            }
        }

        private static void step() throws InterruptedException {
            // Real sleep lets timers and background threads progress; idleFor then runs the
            // main-looper tasks due in the same 50 ms.
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }

        private boolean printNews(AppActivity activity) {
            boolean news = false;
            // subList from scriptsShown to the current size gives only the new entries: with 3
            // printed and 5 logged, it prints the last 2.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)
                    .subList(scriptsShown, ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).size())) {
                System.out.println("evalString: " + item.msg);
                scriptsShown++;
                news = true;
            }
            // Only the latest toast's text is printed. Two toasts between checks print once, with
            // the second text, while the count jumps by two.
            if (ShadowToast.shownToastCount() > toastsShown) {
                toastsShown = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                news = true;
            }
            // Each getNextStartedActivity call takes the next recorded intent, until none is left.
            for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                 intent != null; intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                System.out.println("startActivity: " + intent);
                news = true;
                // Only intents for this app's own package are launched; the rest are just printed.
                if (intent.getComponent() != null
                        && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                    launch(intent);
                }
            }
            return news;
        }

        @SuppressWarnings("unchecked")
        private static void launch(Intent intent) {
            try {
                Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>)
                        Class.forName(intent.getComponent().getClassName());
                // Built from the recorded intent so its extras reach the activity, then driven to
                // resumed.
                Robolectric.buildActivity(type, intent).setup();
            } catch (ClassNotFoundException e) {
                System.out.println("no such activity: " + e.getMessage());
            }
        }
    }
}
