/*
 * Brings the application up from configuration to a listening HTTP server. Each step depends on
 * what the earlier steps produced. The configuration and logging come first. Then static-init
 * recorder calls run, three shared values go into the StartupContext, the ten tasks deploy in
 * order, and synthetic-bean suppliers move from the context to ArC. The HTTP server is bound last.
 * The same StartupContext later closes everything on stop or on a failed start.
 */
package io.quarkus.runner;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.bootstrap.runner.Timing;
import io.quarkus.deployment.steps.ArcProcessor$generateResources1025303321;
import io.quarkus.deployment.steps.ConfigBuildStep$validateConfigValues1665125174;
import io.quarkus.deployment.steps.MongoClientProcessor$build872006160;
import io.quarkus.deployment.steps.MongoClientProcessor$generateClientBeans1756432087;
import io.quarkus.deployment.steps.OidcBuildStep$addDefaultCacheBean1770137752;
import io.quarkus.deployment.steps.ResteasyStandaloneBuildStep$boot1866225954;
import io.quarkus.deployment.steps.SecurityProcessor$gatherSecurityChecks364299317;
import io.quarkus.deployment.steps.SmallRyeContextPropagationProcessor$build1300494616;
import io.quarkus.deployment.steps.SmallRyeOpenApiProcessor$handler1940298767;
import io.quarkus.deployment.steps.SwaggerUiProcessor$registerSwaggerUiHandler600112816;
import io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.BlockingOperationRecorder;
import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.configuration.ProfileManager;
import io.quarkus.runtime.generated.Config;
import io.quarkus.runtime.logging.LoggingSetupRecorder;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;
import io.quarkus.vertx.http.runtime.HttpConfiguration;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import org.eclipse.microprofile.context.spi.ThreadContextProvider;
import org.jboss.resteasy.core.ResteasyDeploymentImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * The application that Quarkus.run starts: reads the configuration, makes the static-init calls
 * that the startup tasks rely on, puts the values that they read, and deploys the ten tasks on one
 * StartupContext.
 */
public class ApplicationImpl extends Application {

    /**
     * The context is set in doStart and closed in doStop. It carries values between tasks by
     * string key and holds their shutdown actions.
     */
    private StartupContext context;

    public ApplicationImpl() {
        super(false);
    }

    @Override
    protected void doStart(String[] args) {
        Timing.staticInitStarted(false);
        // A value that does not convert stops the start here, before anything is running.
        Config.readConfig();
        // This runs after readConfig because it reads Config.LogConfig, Config.LogBuildTimeConfig
        // and Config.ConsoleRuntimeConfig, which stay null until readConfig has filled them.
        new LoggingSetupRecorder(new RuntimeValue<>(Config.ConsoleRuntimeConfig)).initializeLogging(Config.LogConfig,
                Config.LogBuildTimeConfig, false, null, Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), new RuntimeValue<>(Optional.empty()), LaunchMode.NORMAL);

        // Static init, as a Quarkus build records it.
        new ArcRecorder().initStaticSupplierBeans(new HashMap<>());
        // Every ThreadContextProvider found on the class path through ServiceLoader is handed to
        // context propagation for its static setup.
        List<ThreadContextProvider> providers = new ArrayList<>();
        ServiceLoader.load(ThreadContextProvider.class).forEach(providers::add);
        new SmallRyeContextPropagationRecorder().configureStaticInit(providers, Collections.emptyList());
        // RESTEasy's standalone deployment is prepared here with root path "/". That is the same
        // catch-all path that listen later routes to its handler.
        new ResteasyStandaloneRecorder(new RuntimeValue<>(Config.HttpConfiguration)).staticInit(new ResteasyDeploymentImpl(), "/");
        new ShutdownRecorder(Config.ShutdownConfig).setListeners(Collections.emptyList());
        VertxCoreRecorder vertxRecorder = new VertxCoreRecorder();
        // The Vert.x recorder's detector is registered for blocking-operation control. The same
        // recorder instance then builds the executor and Vert.x below.
        new BlockingOperationRecorder().control(Collections.singletonList(vertxRecorder.detector()));

        context = new StartupContext();
        context.setCommandLineArguments(args);
        try {
            // The shutdown context is read from the StartupContext itself, so executor and Vert.x
            // shutdown actions register with the object that close later runs.
            ShutdownContext shutdownContext = (ShutdownContext) context.getValue(ShutdownContext.class.getName());
            // The three values that the tasks read and that no task puts: the executor, the Vert.x
            // supplier and the one bean container listener.
            ExecutorService executor = new ExecutorRecorder(Config.ThreadPoolConfig).setupRunTime(shutdownContext, LaunchMode.NORMAL,
                    vertxRecorder.createThreadFactory(LaunchMode.NORMAL), vertxRecorder.executionContextHandler());
            // These three puts must come before the loop, because tasks read them by key during
            // deploy.
            context.putValue("proxykey48", executor);
            context.putValue("proxykey51", vertxRecorder.configureVertx(Config.VertxConfiguration, LaunchMode.NORMAL,
                    shutdownContext, Collections.emptyList(), executor));
            context.putValue("proxykey45", new HttpSecurityRecorder(new RuntimeValue<>(Config.HttpConfiguration),
                    Config.HttpBuildTimeConfig).initPermissions(Config.HttpBuildTimeConfig, new HashMap<>()));
            // The configuration is validated first. ArC must run before RESTEasy, whose handler
            // looks its request bean up in CDI.
            StartupTask[] tasks = {
                    new ConfigBuildStep$validateConfigValues1665125174(),
                    new SecurityProcessor$gatherSecurityChecks364299317(),
                    new ArcProcessor$generateResources1025303321(),
                    new SmallRyeContextPropagationProcessor$build1300494616(),
                    new MongoClientProcessor$build872006160(),
                    new MongoClientProcessor$generateClientBeans1756432087(),
                    new OidcBuildStep$addDefaultCacheBean1770137752(),
                    new SmallRyeOpenApiProcessor$handler1940298767(),
                    new SwaggerUiProcessor$registerSwaggerUiHandler600112816(),
                    new ResteasyStandaloneBuildStep$boot1866225954()
            };
            // Each task reads values that earlier tasks or the puts above left in the context, and
            // may add its own. Reordering the array can leave a task reading a key that is not set
            // yet.
            for (StartupTask task : tasks) {
                task.deploy(context);
            }
            // Suppliers that the tasks put for synthetic beans are handed to ArC under their keys.
            Map<String, Supplier<?>> suppliers = new HashMap<>();
            // These five keys are the ones Default_ComponentsProvider reads through supplied. Each
            // value is taken from the context after all tasks have run.
            for (String key : new String[] {"proxykey58", "proxykey62", "proxykey72", "proxykey75", "proxykey91"}) {
                suppliers.put(key, (Supplier<?>) context.getValue(key));
            }
            // Only from this call on can the synthetic beans be created. Any bean lookup before
            // this point would find no supplier.
            new ArcRecorder().initRuntimeSupplierBeans(suppliers);
            // listen is called inside the try, so a bind failure also closes the context and
            // rethrows.
            listen();
        } catch (RuntimeException | Error e) {
            // A failed start stops what it has started already.
            context.close();
            throw e;
        }
        Timing.printStartupTime(getName(), "1.0.0", "2.6.3.Final", "cdi, mongodb-client, oidc, resteasy, security, "
                + "smallrye-context-propagation, smallrye-openapi, swagger-ui, vertx", ProfileManager.getActiveProfile(), false, false);
    }

    // The HTTP handlers that the tasks put go on one router: the OpenAPI document, Swagger UI at its
    // fixed path, and RESTEasy for every other request. The server listens before the start ends,
    // so a port in use fails the start, and it closes with Vert.x.
    @SuppressWarnings("unchecked")
    private void listen() {
        // The key holds a supplier, not a Vert.x instance. It was put before the tasks ran, as
        // configureVertx returned it.
        Vertx vertx = ((Supplier<Vertx>) context.getValue("proxykey51")).get();
        Router router = Router.router(vertx);
        Handler<RoutingContext> openApi = (Handler<RoutingContext>) context.getValue("proxykey77");
        // Routes match in the order they are added. The OpenAPI and Swagger UI routes therefore
        // sit before the catch-all route below.
        router.route("/q/openapi").handler(openApi);
        router.route("/q/openapi.json").handler(openApi);
        router.route("/q/openapi.yaml").handler(openApi);
        Handler<RoutingContext> swaggerUi = (Handler<RoutingContext>) context.getValue("proxykey70");
        router.route("/swagger-ui").handler(swaggerUi);
        router.route("/swagger-ui/*").handler(swaggerUi);
        // A route with no path matches every request, so only requests the routes above do not
        // take reach RESTEasy.
        router.route().handler((Handler<RoutingContext>) context.getValue("proxykey133"));
        HttpConfiguration http = Config.HttpConfiguration;
        // join blocks until the bind completes. A failed bind, such as a port in use, throws here.
        vertx.createHttpServer().requestHandler(router).listen(http.port, http.host).toCompletionStage().toCompletableFuture().join();
        Timing.setHttpServer("Listening on: http://" + http.host + ":" + http.port, false);
    }

    @Override
    protected void doStop() {
        // The shutdown tasks stop ArC, RESTEasy, the executor and Vert.x.
        context.close();
    }

    @Override
    public String getName() {
        // The name passed to Timing.printStartupTime at the end of doStart.
        return "server";
    }
}
