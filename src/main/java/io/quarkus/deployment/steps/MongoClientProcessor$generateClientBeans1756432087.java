/*
 * Creates the reactive Mongo client supplier and publishes it under proxykey91. The client name is
 * the literal "<default>", and the settings come from the Mongo runtime config.
 */
package io.quarkus.deployment.steps;

import io.quarkus.mongodb.runtime.MongoClientRecorder;
import io.quarkus.mongodb.runtime.MongodbConfig;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.generated.Config;

public class MongoClientProcessor$generateClientBeans1756432087 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("MongoClientProcessor.generateClientBeans");
        deploy_0(context, new Object[3]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new MongoClientRecorder();
        // The config comes from a static field on Config, read when this task runs. The cast on
        // the next line fails only if that field holds another type.
        objects[2] = Config.MongodbConfig;
        MongodbConfig config = (MongodbConfig) objects[2];
        context.putValue("proxykey91", ((MongoClientRecorder) objects[0]).reactiveMongoClientSupplier("<default>", config));
    }
}
