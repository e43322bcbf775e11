/*
 * start() binds the server once and registers a JMX bean for it. The other static methods reach
 * that bean through the platform MBeanServer, so every copy of this class in the JVM drives the
 * same server. stop, restart and lastCode all call start first, so they work even if no test
 * started the server. Reply collects a kit Callback, and await, body and idleUntil pump
 * Robolectric's main looper until the callback has run or the timeout passes.
 */
package com.cyvatro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvatro.R;
import com.cyvatro.account.SessionManager;
import com.cyvatro.api.UserApi;
import com.cyvatro.response.LoginResponse;
import com.raldano.kit.api.cache.Callback;

import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import retrofit2.Call;
import retrofit2.Response;
import stub.server.StubServer;

/**
 * The stub server (stubs/server) for tests: started in-process once per JVM on the port of
 * R.string.api_base_url, and Retrofit callbacks awaited on Robolectric's paused main looper.
 * The server's state lives as long as the JVM: tests share it.
 */
public final class TestServer {
    /** The seed users' password (123456) as the app sends it. */
    public static final String PASSWORD_MD5 = "e14fcd72fc01736928c70c08a0328de5";
    /**
     * The limit for idleUntil, and so for every Reply.await and Reply.body.
     */
    private static final long TIMEOUT_MS = 10000;

    /** What tests do with the running server; registered JVM-wide, since Robolectric may load this class more than once. */
    public interface Control {
        void stop();

        void start() throws Exception;

        String lastCode(String phone);
    }

    private TestServer() {
    }

    /**
     * Starts the server unless it runs already.
     */
    public static synchronized void start() {
        enableClicks();
        try {
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            // A registered bean marks a running server; in that case the call only turns clicks
            // back on.
            if (!beans.isRegistered(name())) {
                final StubServer server = new StubServer(new URI(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort());
                // another JVM (a test run in another checkout) may hold the port for a while
                for (long end = System.currentTimeMillis() + 300000; ; Thread.sleep(500)) {
                    try {
                        server.start();
                        break;
                    } catch (BindException busy) {
                        if (System.currentTimeMillis() > end) {
                            throw busy;
                        }
                    }
                }
                // The bean only delegates to the server captured here. Because it is registered by
                // the Control interface, control() can invoke its operations by name with String
                // signatures.
                beans.registerMBean(new StandardMBean(new Control() {
                    public void stop() {
                        server.stop();
                    }

                    public void start() throws Exception {
                        server.start();
                    }

                    public String lastCode(String phone) {
                        return server.lastCode(phone);
                    }
                }, Control.class), name());
            }
        } catch (Exception e) {
            // Checked failures, including a final BindException, become unchecked so that tests
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Switches butterknife's click debounce back on. It is static and takes one click per main-loop
     * turn: a test that ended right after a click, or a test that clicks twice in one turn, would
     * have its next click swallowed.
     */
    public static void enableClicks() {
        try {
            // Reads the static field by reflection, which is why set can take a null target.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the server (the state is kept) so that calls fail; start it again with restart().
     */
    public static void stop() {
        control("stop");
    }

    public static void restart() {
        control("start");
    }

    /**
     * The last verification code the server sent to the phone.
     */
    public static String lastCode(String phone) {
        return (String) control("lastCode", phone);
    }

    /**
     * Logs a seed user in (password 123456) and keeps the session, as LoginActivity does.
     */
    public static LoginResponse login(String phone) {
        Reply<LoginResponse> reply = new Reply<>();
        UserApi.INSTANCE.login(phone, PASSWORD_MD5, reply);
        SessionManager.getInstance().saveLogin(reply.body());
        return reply.body();
    }

    /**
     * Runs the main looper until done says true; fails after 10 s.
     */
    public static void idleUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                // Each turn runs everything queued on the paused main looper and then checks done.
                // Between turns it sleeps 10 ms so that background threads can post their results.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectName name() throws Exception {
        return new ObjectName("com.cyvatro.testing:type=StubServer");
    }

    private static Object control(String operation, String... args) {
        // Makes sure the bean exists before invoking it, so the first call in a JVM also starts
        // the server.
        start();
        try {
            // The JMX signature lists one String type per argument. For example, lastCode(phone)
            // sends ["java.lang.String"], and stop() sends an empty array.
            String[] types = new String[args.length];
            java.util.Arrays.fill(types, String.class.getName());
            return ManagementFactory.getPlatformMBeanServer().invoke(name(), operation, args, types);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Callback that keeps what it was told; await() waits for the first call.
     */
    public static class Reply<T> implements Callback<T> {
        public Response<T> response;
        public Throwable failure;
        public boolean fromCache;
        /**
         * Counts onResponse and onFailure calls together; await ends at the first call of either
         * kind.
         */
        public int calls;

        @Override
        public void onResponse(Call<T> call, Response<T> response, boolean fromCache) {
            this.response = response;
            this.fromCache = fromCache;
            calls++;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            this.failure = t;
            calls++;
        }

        public Reply<T> await() {
            idleUntil(() -> calls > 0);
            return this;
        }

        /**
         * The reply's body; fails when the call failed.
         */
        public T body() {
            await();
            // A null response means onFailure was the call, and failure holds the cause that is
            // attached to the AssertionError.
            if (response == null) {
                throw new AssertionError("call failed: " + failure, failure);
            }
            return response.body();
        }
    }
}
