/*
 * Starts the application with chosen configuration and resolves synthetic beans from the ArC
 * container to exercise them. It checks three things: the reactive Mongo client against an
 * in-memory server, the managed executor's threads, and the OIDC token cache with and without a
 * max size.
 */
package io.quarkus.runner;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import io.quarkus.arc.Arc;
import io.quarkus.mongodb.reactive.ReactiveMongoClient;
import io.quarkus.mongodb.reactive.ReactiveMongoCollection;
import io.quarkus.oidc.TokenIntrospection;
import io.quarkus.oidc.TokenIntrospectionCache;
import org.bson.Document;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.context.ManagedExecutor;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BeansTest {

    @Test
    void reactiveMongoClientStoresAndFindsDocuments() throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port. That port is then passed into the connection
        // string the application reads.
        server.bind("127.0.0.1", 0);
        try (Started started = new Started("quarkus.mongodb.connection-string", "mongodb://127.0.0.1:" + server.getLocalAddress().getPort())) {
            ReactiveMongoClient client = Arc.container().instance(ReactiveMongoClient.class).get();
            // The bean is application scoped, so a second lookup must return the same instance
            // through the active context.
            assertSame(client, Arc.container().instance(ReactiveMongoClient.class).get());
            String database = ConfigProvider.getConfig().getValue("quarkus.mongodb.database", String.class);
            ReactiveMongoCollection<Document> jobs = client.getDatabase(database).getCollection("jobs");
            jobs.insertMany(List.of(new Document("name", "first"), new Document("name", "second"))).await().indefinitely();
            List<Document> found = jobs.find().collect().asList().await().indefinitely();
            // Documents are expected back in insertion order, and only their name fields are
            // compared.
            assertEquals(List.of("first", "second"), found.stream().map(document -> document.getString("name")).toList());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void managedExecutorRunsOnTheExecutorThreads() throws Exception {
        try (Started started = new Started()) {
            ManagedExecutor executor = Arc.container().instance(ManagedExecutor.class).get();
            String thread = executor.supplyAsync(() -> Thread.currentThread().getName()).get();
            // The thread name prefix shows the task ran on the application's executor rather than
            // on the calling thread.
            assertTrue(thread.startsWith("executor-thread-"), thread);
        }
    }

    @Test
    void tokenCacheKeepsIntrospectionsOnlyWithAMaxSize() throws Exception {
        TokenIntrospection introspection = new TokenIntrospection("{\"active\":true}");
        // A max size of 2 enables the cache, so the added introspection is found. An unknown token
        // gives null.
        try (Started started = new Started("quarkus.oidc.token-cache.max-size", "2")) {
            TokenIntrospectionCache cache = Arc.container().instance(TokenIntrospectionCache.class).get();
            cache.addIntrospection("token", introspection, null, null).await().indefinitely();
            assertSame(introspection, cache.getIntrospection("token", null, null).await().indefinitely());
            assertNull(cache.getIntrospection("other", null, null).await().indefinitely());
        }
        // Without a max size the add completes but nothing is kept, so even the same token gives
        // null.
        try (Started started = new Started()) {
            TokenIntrospectionCache cache = Arc.container().instance(TokenIntrospectionCache.class).get();
            cache.addIntrospection("token", introspection, null, null).await().indefinitely();
            assertNull(cache.getIntrospection("token", null, null).await().indefinitely());
        }
    }
}
