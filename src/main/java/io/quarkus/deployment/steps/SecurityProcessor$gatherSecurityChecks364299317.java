/*
 * Builds security checks and registers them against the constructor and intercept methods of four
 * interceptors. Eight checks are made first, two each of rolesAllowed, permitAll, authenticated
 * and denyAll, and put under proxykey80 to proxykey87. A builder goes under proxykey89. Eight
 * addMethod calls then each bind one check to one method, reading the builder and the check back
 * from the context by key. create finishes the builder.
 */
package io.quarkus.deployment.steps;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.security.runtime.SecurityCheckRecorder;
import io.quarkus.security.spi.runtime.SecurityCheck;

public class SecurityProcessor$gatherSecurityChecks364299317 implements StartupTask {

    @Override
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SecurityProcessor.gatherSecurityChecks");
        deploy_0(context, new Object[12]);
    }

    public void deploy_0(StartupContext context, Object[] objects) {
        objects[0] = new SecurityCheckRecorder();
        // Each rolesAllowed call gets its own one-element array, so slots 2 and 3 hold separate
        // arrays with equal contents.
        objects[2] = new String[]{""};
        SecurityCheckRecorder recorder = (SecurityCheckRecorder) objects[0];
        context.putValue("proxykey80", recorder.rolesAllowed((String[]) objects[2]));
        objects[3] = new String[]{""};
        context.putValue("proxykey81", recorder.rolesAllowed((String[]) objects[3]));
        // Each kind of check is created twice, so a constructor and an intercept method of the
        // same interceptor get distinct objects. For example, proxykey82 goes to the PermitAll
        // constructor and proxykey83 to its intercept method.
        context.putValue("proxykey82", recorder.permitAll());
        context.putValue("proxykey83", recorder.permitAll());
        context.putValue("proxykey84", recorder.authenticated());
        context.putValue("proxykey85", recorder.authenticated());
        context.putValue("proxykey86", recorder.denyAll());
        context.putValue("proxykey87", recorder.denyAll());
        // The builder must be in the context before the first addMethod, because every
        // registration fetches it again by proxykey89 instead of keeping a local copy.
        context.putValue("proxykey89", recorder.newBuilder());
        RuntimeValue builder;
        String[] parameterTypes;
        SecurityCheck check;
        // Parameter types are class-name strings. Each "<init>" gets an empty array and each
        // "intercept" gets one InvocationContext entry, each array in its own slot from 4 to 11.
        objects[4] = new String[0];
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[4];
        check = (SecurityCheck) context.getValue("proxykey80");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.RolesAllowedInterceptor", "<init>", parameterTypes, check);
        objects[5] = new String[]{"javax.interceptor.InvocationContext"};
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[5];
        check = (SecurityCheck) context.getValue("proxykey81");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.RolesAllowedInterceptor", "intercept", parameterTypes, check);
        objects[6] = new String[]{"javax.interceptor.InvocationContext"};
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[6];
        check = (SecurityCheck) context.getValue("proxykey85");
        // For Authenticated, the intercept method is registered before the constructor, the
        // reverse of RolesAllowed above. The key still matches each method: 85 for intercept and
        // 84 for the constructor.
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.AuthenticatedInterceptor", "intercept", parameterTypes, check);
        objects[7] = new String[0];
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[7];
        check = (SecurityCheck) context.getValue("proxykey84");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.AuthenticatedInterceptor", "<init>", parameterTypes, check);
        objects[8] = new String[0];
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[8];
        check = (SecurityCheck) context.getValue("proxykey86");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.DenyAllInterceptor", "<init>", parameterTypes, check);
        objects[9] = new String[]{"javax.interceptor.InvocationContext"};
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[9];
        check = (SecurityCheck) context.getValue("proxykey87");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.DenyAllInterceptor", "intercept", parameterTypes, check);
        objects[10] = new String[0];
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[10];
        check = (SecurityCheck) context.getValue("proxykey82");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.PermitAllInterceptor", "<init>", parameterTypes, check);
        objects[11] = new String[]{"javax.interceptor.InvocationContext"};
        builder = (RuntimeValue) context.getValue("proxykey89");
        parameterTypes = (String[]) objects[11];
        check = (SecurityCheck) context.getValue("proxykey83");
        recorder.addMethod(builder, "io.quarkus.security.runtime.interceptor.PermitAllInterceptor", "intercept", parameterTypes, check);
        // create runs only after all eight addMethod calls have gone into the builder under
        // proxykey89.
        recorder.create((RuntimeValue) context.getValue("proxykey89"));
    }
}
