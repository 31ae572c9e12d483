/*
 * Builds the RESTEasy request handler on Vert.x and then starts the recorder. The recorder wraps
 * the HTTP runtime config in a RuntimeValue. The handler is made from the Vert.x supplier under
 * proxykey51, the executor under proxykey48 and a handler config, and is published under
 * proxykey133. start is called after that, with the shutdown context and false.
 */
package io.quarkus.deployment.steps;

import io.quarkus.resteasy.runtime.ResteasyVertxConfig;
import io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.vertx.http.runtime.HttpConfiguration;

import java.util.concurrent.Executor;
import java.util.function.Supplier;

public class ResteasyStandaloneBuildStep$boot1866225954 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ResteasyStandaloneBuildStep.boot");
        deploy_0(context, new Object[5]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[4] = Config.HttpConfiguration;
        HttpConfiguration httpConfiguration = (HttpConfiguration) objects[4];
        // The recorder's constructor takes the config wrapped in a RuntimeValue, so the wrapper is
        // built before the recorder in slot 0.
        RuntimeValue<HttpConfiguration> httpConfigurationValue = new RuntimeValue<HttpConfiguration>(httpConfiguration);
        objects[0] = new ResteasyStandaloneRecorder(httpConfigurationValue);
        objects[2] = new ResteasyVertxConfig();
        ResteasyVertxConfig vertxConfig = (ResteasyVertxConfig) objects[2];
        // The buffer size is set before the config is handed to vertxRequestHandler, so the
        // handler receives 8191 rather than the field's initial value.
        vertxConfig.responseBufferSize = 8191;
        objects[3] = vertxConfig;
        Object vertxSupplier = context.getValue("proxykey51");
        Object executor = context.getValue("proxykey48");
        ResteasyVertxConfig handlerConfig = (ResteasyVertxConfig) objects[3];
        ResteasyStandaloneRecorder recorder = (ResteasyStandaloneRecorder) objects[0];
        context.putValue("proxykey133", recorder.vertxRequestHandler((Supplier) vertxSupplier, (Executor) executor, handlerConfig));
        // start runs only after the handler is already under proxykey133, and it takes the
        // shutdown context read directly from the context.
        recorder.start((ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext"), false);
    }
}
