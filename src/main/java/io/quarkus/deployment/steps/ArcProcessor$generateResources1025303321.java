/*
 * Starts the bean container at startup and publishes two results in the context. It first builds
 * the container from the shutdown context and puts it under proxykey121. It then wraps the
 * listener stored under proxykey45 in a one-element list and reads the container back. Finally it
 * initializes the container with that list and puts the result under proxykey123.
 */
package io.quarkus.deployment.steps;

import io.quarkus.arc.ArcContainer;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.ArrayList;
import java.util.List;

public class ArcProcessor$generateResources1025303321 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ArcProcessor.generateResources");
        deploy_0(context, new Object[4]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        try {
            objects[0] = new ArcRecorder();
            Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");
            ArcRecorder recorder = (ArcRecorder) objects[0];
            // The container goes under proxykey121 and is read back from that key a few lines
            // below, so this put must come first.
            context.putValue("proxykey121", recorder.getContainer((ShutdownContext) shutdownContext));
            objects[2] = new ArrayList<>(1);
            List listeners = (List) objects[2];
            Object listener = context.getValue("proxykey45");
            listeners.add(listener);
            objects[3] = listeners;
            Object container = context.getValue("proxykey121");
            List beanContainerListeners = (List) objects[3];
            context.putValue("proxykey123", recorder.initBeanContainer((ArcContainer) container, beanContainerListeners));
        } catch (Throwable undeclared) {
            // Any throwable, checked or not, leaves unchanged. sneakyThrow never returns, and this
            // throw exists only so the compiler sees the branch end.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The generic cast is erased at run time, so the original throwable object is thrown as
        // is, whatever its type.
        throw (T) throwable;
    }
}
