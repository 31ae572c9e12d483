/*
 * Configures the context propagation runtime with the executor under proxykey48 and the shutdown
 * context. It then builds a managed executor from that same executor and publishes it under
 * proxykey62.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;

import java.util.concurrent.ExecutorService;

public class SmallRyeContextPropagationProcessor$build1300494616 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeContextPropagationProcessor.build");
        deploy_0(context, new Object[2]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new SmallRyeContextPropagationRecorder();
        Object executor = context.getValue("proxykey48");
        Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
        SmallRyeContextPropagationRecorder recorder = (SmallRyeContextPropagationRecorder) objects[0];
        recorder.configureRuntime((ExecutorService) executor, (ShutdownContext) shutdownContext);
        // The executor is read from proxykey48 again instead of reusing the local.
        // initializeManagedExecutor runs only after configureRuntime has returned.
        context.putValue("proxykey62", recorder.initializeManagedExecutor((ExecutorService) context.getValue("proxykey48")));
    }
}
