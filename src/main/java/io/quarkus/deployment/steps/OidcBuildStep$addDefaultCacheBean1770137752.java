/*
 * Sets up the OIDC token cache from the OIDC runtime config and the Vert.x supplier stored under
 * proxykey51, and publishes the result under proxykey58.
 */
package io.quarkus.deployment.steps;

import io.quarkus.oidc.runtime.OidcConfig;
import io.quarkus.oidc.runtime.OidcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;

import java.util.function.Supplier;

public class OidcBuildStep$addDefaultCacheBean1770137752 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("OidcBuildStep.addDefaultCacheBean");
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new OidcRecorder();
        objects[2] = Config.OidcConfig;
        OidcConfig config = (OidcConfig) objects[2];
        // proxykey51 is only read here, so the task that puts it must run before this one. The
        // RESTEasy boot step reads the same key.
        Object vertxSupplier = context.getValue("proxykey51");
        context.putValue("proxykey58", ((OidcRecorder) objects[0]).setupTokenCache(config, (Supplier) vertxSupplier));
    }
}
