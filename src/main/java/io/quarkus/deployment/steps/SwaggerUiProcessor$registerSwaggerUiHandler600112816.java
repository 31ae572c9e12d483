/*
 * Registers the Swagger UI handler and publishes it under proxykey70. The handler gets the strings
 * "META-INF/swagger-ui-files" and "/swagger-ui" and the Swagger UI runtime config.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;
import io.quarkus.swaggerui.runtime.SwaggerUiRecorder;
import io.quarkus.swaggerui.runtime.SwaggerUiRuntimeConfig;

public class SwaggerUiProcessor$registerSwaggerUiHandler600112816 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SwaggerUiProcessor.registerSwaggerUiHandler");
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new SwaggerUiRecorder();
        objects[2] = Config.SwaggerUiRuntimeConfig;
        SwaggerUiRuntimeConfig config = (SwaggerUiRuntimeConfig) objects[2];
        // Both string arguments are fixed literals; only the config comes from the static Config
        // field read above.
        context.putValue("proxykey70", ((SwaggerUiRecorder) objects[0]).handler("META-INF/swagger-ui-files", "/swagger-ui", config));
    }
}
