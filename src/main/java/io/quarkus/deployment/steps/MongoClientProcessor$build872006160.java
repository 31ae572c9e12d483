/*
 * Builds the Mongo client support supplier and publishes it under proxykey72. Two fresh ArrayLists
 * are kept in slots 2 and 4, with copies in 3 and 5. Nothing is added to either list before both
 * are passed, together with a false flag, to mongoClientSupportSupplier.
 */
package io.quarkus.deployment.steps;

import io.quarkus.mongodb.runtime.MongoClientRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.ArrayList;
import java.util.List;

public class MongoClientProcessor$build872006160 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("MongoClientProcessor.build");
        deploy_0(context, new Object[6]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new MongoClientRecorder();
        objects[2] = new ArrayList<>();
        objects[3] = (List) objects[2];
        objects[4] = new ArrayList<>();
        objects[5] = (List) objects[4];
        List bsonDiscriminators = (List) objects[3];
        List connectionPoolListenerSuppliers = (List) objects[5];
        // The first list is passed as the BSON discriminators and the second as the connection
        // pool listener suppliers, so swapping slots 3 and 5 would swap the arguments.
        context.putValue("proxykey72", ((MongoClientRecorder) objects[0]).mongoClientSupportSupplier(bsonDiscriminators, connectionPoolListenerSuppliers, false));
    }
}
