package io.quarkus.arc.setup;

import io.quarkus.arc.Arc;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.smallrye.openapi.runtime.OpenApiDocumentService;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest;
import io.vertx.ext.web.RoutingContext;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.openapi.OASFilter;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.Dependent;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.spi.CreationalContext;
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
        List<InjectableBean<?>> beans = new ArrayList<>();
        // RESTEasy's handler keeps the instance that it gets when it is built, outside any request,
        // so it gets a proxy that goes to the active request's instance on every call.
        beans.add(new Bean<CurrentVertxRequest>(CurrentVertxRequest.class, RequestScoped.class, CurrentVertxRequest::new) {
            @Override
            public CurrentVertxRequest get(CreationalContext<CurrentVertxRequest> creationalContext) {
                return new CurrentVertxRequestProxy(() -> super.get(creationalContext));
            }
        });
        beans.add(new Bean<>(OpenApiDocumentService.class, ApplicationScoped.class,
                () -> new OpenApiDocumentService((OASFilter) supplied("proxykey75"), ConfigProvider.getConfig())));
        return new Components(beans, Collections.emptyList(), Collections.emptyList(), Collections.emptyMap());
    }

    // A synthetic bean's value comes from the supplier that the start handed to ArC under this key.
    private static Object supplied(String key) {
        return ArcRecorder.supplierMap.get(key).get();
    }

    /**
     * A bean of the given class and scope whose instances the given supplier creates. Its get goes
     * through the scope's active context, but for a dependent bean, which is created each time.
     */
    static class Bean<T> implements InjectableBean<T> {

        private final Class<T> beanClass;
        private final Class<? extends Annotation> scope;
        private final Supplier<T> creator;
        private final Set<Type> types;

        Bean(Class<T> beanClass, Class<? extends Annotation> scope, Supplier<T> creator, Type... types) {
            this.beanClass = beanClass;
            this.scope = scope;
            this.creator = creator;
            this.types = new HashSet<>(Arrays.asList(types));
            this.types.add(beanClass);
            this.types.add(Object.class);
        }

        @Override
        public String getIdentifier() {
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
            if (scope == Dependent.class) {
                return create(creationalContext);
            }
            return Arc.container().getActiveContext(scope).get(this, creationalContext);
        }
    }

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
