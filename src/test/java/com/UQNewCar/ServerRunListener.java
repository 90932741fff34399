package com.UQNewCar;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts the server replacement (stubs/server/UQServer.java, which the build compiles to
 * uqserver.classes) for the test JVM before the first test and stops it after the last
 * (surefire's listener; the pom points the app's host names and trust store at it).
 */
public class ServerRunListener extends RunListener {
    Process Server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Server = new ProcessBuilder(java, "-cp", System.getProperty("uqserver.classes"), "UQServer", "--memory",
                "--quiet", "--dir", System.getProperty("uqserver.dir")).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(Server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("UQServer ready"))
            System.out.println(line);
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) ;
            } catch (Exception e) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(Server::destroy));
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        Server.destroy();
        Server.waitFor();
    }
}
