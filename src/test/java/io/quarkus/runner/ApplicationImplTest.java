/*
 * Starts the full application through Started and checks two outcomes. A normal start leaves
 * security checks registered for the four security interceptors. A value that fails conversion
 * makes the start fail with a ConfigurationException that names its key.
 */
package io.quarkus.runner;

import io.quarkus.runtime.configuration.ConfigurationException;
import io.quarkus.security.runtime.SecurityCheckRecorder;
import io.quarkus.security.runtime.interceptor.check.AuthenticatedCheck;
import io.quarkus.security.runtime.interceptor.check.DenyAllCheck;
import io.quarkus.security.runtime.interceptor.check.PermitAllCheck;
import io.quarkus.security.runtime.interceptor.check.RolesAllowedCheck;
import io.quarkus.security.spi.runtime.MethodDescription;
import io.quarkus.security.spi.runtime.SecurityCheck;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ApplicationImplTest {

    private static final String INTERCEPTORS = "io.quarkus.security.runtime.interceptor.";

    @Test
    void startRunsAllTasks() throws Exception {
        // Closing Started at the end of the try stops the application, so each test begins with a
        // fresh start.
        try (Started started = new Started()) {
            assertTrue(started.application.isStarted());
            // The parameter type names the single InvocationContext argument of each interceptor's
            // intercept method.
            String[] invocation = {"javax.interceptor.InvocationContext"};
            Object[][] expected = {
                    {"RolesAllowedInterceptor", RolesAllowedCheck.class},
                    {"AuthenticatedInterceptor", AuthenticatedCheck.class},
                    {"DenyAllInterceptor", DenyAllCheck.class},
                    {"PermitAllInterceptor", PermitAllCheck.class}};
            for (Object[] entry : expected) {
                String className = INTERCEPTORS + entry[0];
                Class<?> kind = (Class<?>) entry[1];
                // The string <init> is the JVM name of a constructor. Each interceptor's
                // constructor and its intercept method must both map to a check of the expected
                // kind.
                assertInstanceOf(kind, check(className, "<init>", new String[0]));
                assertInstanceOf(kind, check(className, "intercept", invocation));
            }
        }
    }

    @Test
    void valueThatDoesNotConvertStopsStartNamingItsKey() {
        // One key validated by the config task, one read into a config root.
        for (String key : new String[] {"kogito.jobs-service.backoffRetryMillis", "quarkus.http.port"}) {
            // Both keys are set to abc, which fails integer conversion. The first fails in the
            // validating task, the second in Config.readConfig.
            ConfigurationException configurationException = assertInstanceOf(ConfigurationException.class, Started.failedStart(key, "abc"));
            assertTrue(configurationException.getConfigKeys().contains(key), configurationException.getMessage());
            assertTrue(configurationException.getMessage().contains(key));
        }
    }

    private static SecurityCheck check(String className, String methodName, String[] parameterTypes) {
        // The lookup goes through the static storage that SecurityCheckRecorder exposes, which the
        // start filled.
        return SecurityCheckRecorder.getStorage().getSecurityCheck(new MethodDescription(className, methodName, parameterTypes));
    }
}
