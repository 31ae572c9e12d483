/*
 * Sets up OpenAPI serving with a recorder built around the HTTP runtime config wrapped in a
 * RuntimeValue. It first gets an auto security filter supplier and publishes it under proxykey75.
 * It then builds a handler from the OpenAPI runtime config and publishes it under proxykey77.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.smallrye.openapi.runtime.OpenApiRecorder;
import io.quarkus.smallrye.openapi.runtime.OpenApiRuntimeConfig;
import io.quarkus.vertx.http.runtime.HttpConfiguration;

public class SmallRyeOpenApiProcessor$handler1940298767 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeOpenApiProcessor.handler");
        deploy_0(context, new Object[4]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[3] = Config.HttpConfiguration;
        HttpConfiguration httpConfiguration = (HttpConfiguration) objects[3];
        RuntimeValue<HttpConfiguration> httpConfigurationValue = new RuntimeValue<HttpConfiguration>(httpConfiguration);
        objects[0] = new OpenApiRecorder(httpConfigurationValue);
        OpenApiRecorder recorder = (OpenApiRecorder) objects[0];
        // The argument is a literal null, so nothing from the context feeds this supplier.
        context.putValue("proxykey75", recorder.autoSecurityFilterSupplier(null));
        // Slot 2 is filled only after the first recorder call, just before handler needs the
        // OpenAPI runtime config.
        objects[2] = Config.OpenApiRuntimeConfig;
        context.putValue("proxykey77", recorder.handler((OpenApiRuntimeConfig) objects[2]));
    }
}
