/*
 * Hands the config recorder sixteen property descriptions so it can validate config values at
 * startup. Each description pairs a property name with a type name (java.lang.String, long, int or
 * boolean) and an empty converter list. Its fourth argument is null for eight entries and a string
 * literal for the other eight. deploy_0 builds each description into an even slot and copies it to
 * the next odd slot. It then gathers the odd slots into one HashSet and passes that set to
 * validateConfigProperties. Nothing is put into the context.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.runtime.ConfigRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ConfigBuildStep$validateConfigValues1665125174 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ConfigBuildStep.validateConfigValues");
        // Thirty-six slots cover indices 0 to 35. Slots 2 to 33 hold the sixteen pairs, slot 34
        // holds the set and slot 35 holds its copy.
        deploy_0(context, new Object[36]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        List converters;
        objects[0] = new ConfigRecorder();
        // The set is created early but filled only after all sixteen descriptions exist.
        objects[34] = new HashSet<>();
        // Each call returns the same immutable empty list, so adding a converter to it would throw
        // UnsupportedOperationException.
        converters = Collections.emptyList();
        // The same pattern repeats for every entry. The description is written to an even slot 2k
        // and copied unchanged into slot 2k+1. Here k is 1, so the slots are 2 and 3.
        objects[2] = new ConfigRecorder.ConfigValidationMetadata("quarkus.mongodb.database", "java.lang.String", converters, null);
        objects[3] = (ConfigRecorder.ConfigValidationMetadata) objects[2];
        converters = Collections.emptyList();
        objects[4] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.backoffRetryMillis", "long", converters, null);
        objects[5] = (ConfigRecorder.ConfigValidationMetadata) objects[4];
        converters = Collections.emptyList();
        // A non-null fourth argument is always a string, even for a numeric type. Here "60" goes
        // with type int.
        objects[6] = new ConfigRecorder.ConfigValidationMetadata("io.smallrye.health.timeout.seconds", "int", converters, "60");
        objects[7] = (ConfigRecorder.ConfigValidationMetadata) objects[6];
        converters = Collections.emptyList();
        objects[8] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.loadJobIntervalInMinutes", "long", converters, null);
        objects[9] = (ConfigRecorder.ConfigValidationMetadata) objects[8];
        converters = Collections.emptyList();
        objects[10] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.maxIntervalLimitToRetryMillis", "long", converters, null);
        objects[11] = (ConfigRecorder.ConfigValidationMetadata) objects[10];
        converters = Collections.emptyList();
        objects[12] = new ConfigRecorder.ConfigValidationMetadata("smallrye.messaging.emitter.default-buffer-size", "int", converters, "128");
        objects[13] = (ConfigRecorder.ConfigValidationMetadata) objects[12];
        converters = Collections.emptyList();
        objects[14] = new ConfigRecorder.ConfigValidationMetadata("smallrye-messaging-strict-binding", "boolean", converters, "false");
        objects[15] = (ConfigRecorder.ConfigValidationMetadata) objects[14];
        converters = Collections.emptyList();
        objects[16] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.forceExecuteExpiredJobs", "boolean", converters, null);
        objects[17] = (ConfigRecorder.ConfigValidationMetadata) objects[16];
        converters = Collections.emptyList();
        objects[18] = new ConfigRecorder.ConfigValidationMetadata("io.smallrye.health.context.propagation", "boolean", converters, "false");
        objects[19] = (ConfigRecorder.ConfigValidationMetadata) objects[18];
        converters = Collections.emptyList();
        objects[20] = new ConfigRecorder.ConfigValidationMetadata("mp.messaging.emitter.default-buffer-size", "int", converters, "128");
        objects[21] = (ConfigRecorder.ConfigValidationMetadata) objects[20];
        converters = Collections.emptyList();
        objects[22] = new ConfigRecorder.ConfigValidationMetadata("io.smallrye.health.uncheckedExceptionDataStyle", "java.lang.String", converters, "rootCause");
        objects[23] = (ConfigRecorder.ConfigValidationMetadata) objects[22];
        converters = Collections.emptyList();
        objects[24] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.schedulerChunkInMinutes", "long", converters, null);
        objects[25] = (ConfigRecorder.ConfigValidationMetadata) objects[24];
        converters = Collections.emptyList();
        objects[26] = new ConfigRecorder.ConfigValidationMetadata("kogito.jobs-service.loadJobFromCurrentTimeIntervalInMinutes", "long", converters, null);
        objects[27] = (ConfigRecorder.ConfigValidationMetadata) objects[26];
        converters = Collections.emptyList();
        objects[28] = new ConfigRecorder.ConfigValidationMetadata("io.smallrye.health.emptyChecksOutcome", "java.lang.String", converters, "UP");
        objects[29] = (ConfigRecorder.ConfigValidationMetadata) objects[28];
        converters = Collections.emptyList();
        objects[30] = new ConfigRecorder.ConfigValidationMetadata("kogito.service.url", "java.lang.String", converters, "http://localhost:8080");
        objects[31] = (ConfigRecorder.ConfigValidationMetadata) objects[30];
        converters = Collections.emptyList();
        objects[32] = new ConfigRecorder.ConfigValidationMetadata("quarkus.http.proxy.enable-forwarded-prefix", "boolean", converters, null);
        objects[33] = (ConfigRecorder.ConfigValidationMetadata) objects[32];
        // Only odd slots are added, from slot 3 for the first entry to slot 33 for the sixteenth.
        // That gives (33 - 3) / 2 + 1 = 16 additions.
        HashSet properties = (HashSet) objects[34];
        // A HashSet keeps no insertion order, so iterating the set later does not follow the order
        // of these add calls.
        properties.add(objects[3]);
        properties.add(objects[5]);
        properties.add(objects[7]);
        properties.add(objects[9]);
        properties.add(objects[11]);
        properties.add(objects[13]);
        properties.add(objects[15]);
        properties.add(objects[17]);
        properties.add(objects[19]);
        properties.add(objects[21]);
        properties.add(objects[23]);
        properties.add(objects[25]);
        properties.add(objects[27]);
        properties.add(objects[29]);
        properties.add(objects[31]);
        properties.add(objects[33]);
        objects[35] = properties;
        // This is the same set instance filled above, read back from slot 35 and passed to
        // validateConfigProperties on the next line.
        HashSet validated = (HashSet) objects[35];
        ((ConfigRecorder) objects[0]).validateConfigProperties(validated);
    }
}
