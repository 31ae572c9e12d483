/*
 * Entry point that selects the JBoss log manager and then hands the arguments to Quarkus.run.
 */
package io.quarkus.runner;

import io.quarkus.runtime.Quarkus;

/**
 * The program's main class: Quarkus.run starts the application that ApplicationImpl holds and
 * waits until it is stopped.
 */
public class GeneratedMain {

    public static void main(String[] args) {
        // The JBoss log manager must be chosen before anything touches java.util.logging.
        System.setProperty("java.util.logging.manager", "org.jboss.logmanager.LogManager");
        Quarkus.run(args);
    }
}
