/*
 * Reads configuration and installs it globally, sets up logging and the static-init recorders,
 * then deploys ten startup tasks in a fixed order on one StartupContext. Some values are put into
 * that context before the tasks run, because the tasks read them and none of them puts them. After
 * the tasks finish, the suppliers they left for synthetic beans are passed to ArC. Then an HTTP
 * server starts on a router built from the handlers the tasks put. A failure at any point closes
 * the context and rethrows. Stopping the application closes the same context.
 */
package io.quarkus.arc.setup;

import com.mongodb.event.CommandListener;
import io.quarkus.arc.Arc;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.mongodb.reactive.ReactiveMongoClient;
import io.quarkus.mongodb.runtime.MongoClientSupport;
import io.quarkus.mongodb.runtime.MongoClients;
import io.quarkus.oidc.TokenIntrospectionCache;
import io.quarkus.oidc.UserInfoCache;
import io.quarkus.oidc.runtime.DefaultTokenIntrospectionUserInfoCache;
import io.quarkus.runtime.generated.Config;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationProvider;
import io.quarkus.smallrye.openapi.runtime.OpenApiDocumentService;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest;
import io.smallrye.context.SmallRyeManagedExecutor;
import io.smallrye.context.SmallRyeThreadContext;
import io.vertx.ext.web.RoutingContext;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.pojo.PropertyCodecProvider;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.context.ManagedExecutor;
import org.eclipse.microprofile.context.ThreadContext;
import org.eclipse.microprofile.openapi.OASFilter;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Dependent;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.spi.CreationalContext;
import javax.inject.Singleton;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The beans that a Quarkus build would generate for this program, found by ArC through
 * META-INF/services.
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    @Override
    public Components getComponents() {
        // Each bean declares its scope, a creator, and any extra types it can be looked up by.
        // Most creators read their value from a supplier only when the bean is first created, not
        // when this list is built.
        List<InjectableBean<?>> beans = new ArrayList<>();
        // RESTEasy's handler keeps the instance that it gets when it is built, outside any request,
        // so it gets a proxy that goes to the active request's instance on every call.
        beans.add(new Bean<CurrentVertxRequest>(CurrentVertxRequest.class, RequestScoped.class, CurrentVertxRequest::new) {
            @Override
            public CurrentVertxRequest get(CreationalContext<CurrentVertxRequest> creationalContext) {
                // The proxy is built once and holds no request state. Each call on it goes through
                // Bean.get, which asks the request context that is active at that moment for its
                // instance. As a result, a handler that caught the proxy at build time still
                // reaches the current request's CurrentVertxRequest.
                return new CurrentVertxRequestProxy(() -> super.get(creationalContext));
            }
        });
        // The OASFilter comes from the supplier under its key, and the configuration from
        // ConfigProvider. Both are read only when the application-scoped instance is first
        // created.
        beans.add(new Bean<>(OpenApiDocumentService.class, ApplicationScoped.class,
                () -> new OpenApiDocumentService((OASFilter) supplied("proxykey75").get(), ConfigProvider.getConfig())));
        beans.add(new Bean<>(MongoClientSupport.class, Singleton.class, supplied("proxykey72")));
        // The constructor pulls MongoClientSupport from the container, so the singleton registered
        // above under proxykey72 is created first. The codec providers, property codec providers
        // and command listeners are passed as container selections, not as resolved instances.
        beans.add(new Bean<MongoClients>(MongoClients.class, Singleton.class, () -> new MongoClients(Config.MongodbConfig,
                Arc.container().instance(MongoClientSupport.class).get(), Arc.container().select(CodecProvider.class),
                Arc.container().select(PropertyCodecProvider.class), Arc.container().select(CommandListener.class))) {
            // As its @PreDestroy: the clients close with the container.
            @Override
            public void destroy(MongoClients instance, CreationalContext<MongoClients> creationalContext) {
                instance.stop();
            }
        });
        beans.add(new Bean<>(ReactiveMongoClient.class, ApplicationScoped.class, supplied("proxykey91")));
        // The extra types let a lookup by TokenIntrospectionCache or UserInfoCache find this bean.
        // For example, BeansTest selects it through TokenIntrospectionCache.
        beans.add(new Bean<>(DefaultTokenIntrospectionUserInfoCache.class, Singleton.class, supplied("proxykey58"),
                TokenIntrospectionCache.class, UserInfoCache.class));
        // The thread context comes straight from the provider, not from a supplier, and it can
        // also be looked up as ThreadContext.
        beans.add(new Bean<>(SmallRyeThreadContext.class, Singleton.class,
                () -> new SmallRyeContextPropagationProvider().getAllThreadContext(), ThreadContext.class));
        // The executor comes from the supplier under proxykey62 and can also be looked up as
        // ManagedExecutor, which is how BeansTest obtains it.
        beans.add(new Bean<>(SmallRyeManagedExecutor.class, ApplicationScoped.class, supplied("proxykey62"), ManagedExecutor.class));
        return new Components(beans, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
    }

    // A synthetic bean's value comes from the supplier that the start handed to ArC under this key.
    @SuppressWarnings("unchecked")
    private static <T> Supplier<T> supplied(String key) {
        // The map is read on every call, not when the supplier is made. So getComponents can run
        // before initRuntimeSupplierBeans has filled it, as long as no bean is created before
        // then.
        return () -> (T) ArcRecorder.supplierMap.get(key).get();
    }

    /**
     * A bean of the given class and scope whose instances the given supplier creates. Its get goes
     * through the scope's active context, but for a dependent bean, which is created each time.
     */
    static class Bean<T> implements InjectableBean<T> {

        private final Class<T> beanClass;
        private final Class<? extends Annotation> scope;
        private final Supplier<T> creator;
        /**
         * Holds the extra types, the bean class and Object. A lookup matches this bean only by one
         * of these.
         */
        private final Set<Type> types;

        Bean(Class<T> beanClass, Class<? extends Annotation> scope, Supplier<T> creator, Type... types) {
            this.beanClass = beanClass;
            this.scope = scope;
            this.creator = creator;
            // The varargs types are copied into a new set, which is then extended. Duplicates such
            // as a type equal to beanClass collapse.
            this.types = new HashSet<>(Arrays.asList(types));
            this.types.add(beanClass);
            this.types.add(Object.class);
        }

        @Override
        public String getIdentifier() {
            // The identifier is the class name. It stays unique only while each class is
            // registered once, which holds for the list above.
            return beanClass.getName();
        }

        @Override
        public Class<?> getBeanClass() {
            return beanClass;
        }

        @Override
        public Class<? extends Annotation> getScope() {
            return scope;
        }

        @Override
        public Set<Type> getTypes() {
            return types;
        }

        @Override
        public T create(CreationalContext<T> creationalContext) {
            return creator.get();
        }

        @Override
        public T get(CreationalContext<T> creationalContext) {
            // A Dependent bean skips the context and gets a new instance from its creator on every
            // get.
            if (scope == Dependent.class) {
                return create(creationalContext);
            }
            // The active context stores the instance and calls create on its first request. This
            // is why an application-scoped bean such as ReactiveMongoClient returns the same
            // object on repeated lookups.
            return Arc.container().getActiveContext(scope).get(this, creationalContext);
        }
    }

    /**
     * Keeps none of the request fields it inherits. Every override forwards to the instance the
     * supplier yields at the time of the call.
     */
    static class CurrentVertxRequestProxy extends CurrentVertxRequest {

        private final Supplier<CurrentVertxRequest> delegate;

        CurrentVertxRequestProxy(Supplier<CurrentVertxRequest> delegate) {
            this.delegate = delegate;
        }

        @Override
        public RoutingContext getCurrent() {
            return delegate.get().getCurrent();
        }

        @Override
        public CurrentVertxRequest setCurrent(RoutingContext current) {
            return delegate.get().setCurrent(current);
        }

        @Override
        public CurrentVertxRequest setCurrent(RoutingContext current, Object otherHttpContextObject) {
            return delegate.get().setCurrent(current, otherHttpContextObject);
        }

        @Override
        public Object getOtherHttpContextObject() {
            return delegate.get().getOtherHttpContextObject();
        }

        @Override
        public void setOtherHttpContextObject(Object otherHttpContextObject) {
            delegate.get().setOtherHttpContextObject(otherHttpContextObject);
        }
    }
}
