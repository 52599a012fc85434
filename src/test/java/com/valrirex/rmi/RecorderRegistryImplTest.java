/*
 * Runs RecorderRegistryImpl on a free loopback port and reaches a remote Echo bound through it
 * from a normal registry client. Each call through the looked-up stub is reported to an
 * RMIRecorder with method, arguments, result or exception and elapsed time. The recorder is either
 * the logging implementation, which prints each record, or a local list. Every exported object is
 * listed and unexported after each test. A last test starts the registry class in a separate JVM
 * to check its usage message for a non-numeric port.
 */
package com.valrirex.rmi;

import static org.junit.jupiter.api.Assertions.*;

import com.valrirex.util.ToolOutput;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RecorderRegistryImplTest {

    static {
        // Set before any export, so the stubs handed out point at the loopback address.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }

    public interface Echo extends Remote {
        String echo(String s) throws RemoteException;
    }

    static class EchoImpl implements Echo {
        public String echo(String s) {
            // An empty argument throws on the server, giving the recorder a failed call to
            // capture.
            if (s.isEmpty()) {
                throw new IllegalArgumentException("empty");
            }
            return s + "!";
        }
    }

    static class ListRecorder implements RMIRecorder {
        final List<InvocationInfo> infos = new ArrayList<>();

        /**
         * Synchronized because RMI may deliver record calls on different threads.
         */
        public synchronized void record(InvocationInfo info) {
            infos.add(info);
        }
    }

    private final List<Remote> exported = new ArrayList<>();
    private int port;
    private RecorderRegistryImpl registry;

    @AfterEach
    void unexport() throws Exception {
        for (Remote r : exported) {
            // true unexports even while calls are still in progress.
            UnicastRemoteObject.unexportObject(r, true);
        }
    }

    /** Starts a registry as main does, binds an Echo through it and returns the client's view. */
    private Echo serveEcho(RMIRecorder recorder) throws Exception {
        // The socket is opened and closed only to learn a free port, which the registry then
        // takes.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        registry = new RecorderRegistryImpl(port, recorder);
        exported.add(registry);
        EchoImpl server = new EchoImpl();
        Remote stub = UnicastRemoteObject.exportObject(server, 0);
        exported.add(server);
        Registry client = LocateRegistry.getRegistry("127.0.0.1", port);
        // Binding through a plain registry client goes through RecorderRegistryImpl; the lookup
        // that follows returns what it stored.
        client.bind("echo", stub);
        return (Echo) client.lookup("echo");
    }

    @Test
    void clientCallIsLoggedByTheRegistry() throws Exception {
        LoggingRMIRecorderImpl recorder = new LoggingRMIRecorderImpl();
        exported.add(recorder);
        Echo echo = serveEcho(recorder);
        // plainRebind stores the recorder as given, without the recording wrapper, as the lookup
        // below confirms.
        registry.plainRebind("LoggingRMIRecorder", recorder);
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The logging recorder prints to System.out, so output is captured and restored in finally
        // even if the call fails.
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals("hi!", echo.echo("hi"));
        } finally {
            System.setOut(old);
        }
        // The record line names the bound object and method, the elapsed milliseconds and the
        // result.
        assertTrue(out.toString().matches("(?s).*record: InvocationInfo: echo\\.echo\\(\\) \\[\\d+ ms\\] => hi!.*"), out.toString());
        // the recorder itself is bound unwrapped
        Remote bound = LocateRegistry.getRegistry("127.0.0.1", port).lookup("LoggingRMIRecorder");
        // A plainly exported stub has RemoteObjectInvocationHandler as its proxy handler.
        assertTrue(Proxy.getInvocationHandler(bound) instanceof RemoteObjectInvocationHandler);
    }

    @Test
    void invocationCarriesArgumentsResultAndException() throws Exception {
        ListRecorder recorder = new ListRecorder();
        // Exported like the logging recorder and unexported after the test.
        UnicastRemoteObject.exportObject(recorder, 0);
        exported.add(recorder);
        Echo echo = serveEcho(recorder);
        echo.echo("a");
        // The server's exception reaches the client unchanged and is recorded as well.
        assertThrows(IllegalArgumentException.class, () -> echo.echo(""));
        assertEquals(2, recorder.infos.size());
        InvocationInfo ok = recorder.infos.get(0);
        // Both are "echo" here: the bound name and the method name.
        assertEquals("echo", ok.getObjectUrl());
        assertEquals("echo", ok.getMethod());
        assertArrayEquals(new Object[] {"a"}, ok.getArgs());
        assertEquals("a!", ok.getResult());
        assertNull(ok.getException());
        InvocationInfo failed = recorder.infos.get(1);
        assertNull(failed.getResult());
        assertEquals("empty", failed.getException().getMessage());
        // For a failed call, toString ends with the exception where a result would be.
        assertTrue(failed.toString().endsWith("=> " + failed.getException()));
    }

    @Test
    void badPortPrintsUsage() throws Exception {
        String classes = ToolOutput.classPathOf(RecorderRegistryImpl.class);
        // A separate JVM runs main, whose non-zero exit is checked below; --add-exports exports
        // sun.rmi.registry to class-path code, and stderr is merged so the usage text is read from
        // one stream.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.rmi/sun.rmi.registry=ALL-UNNAMED", "-cp", classes,
                RecorderRegistryImpl.class.getName(), "port").redirectErrorStream(true).start();
        // The 20-second limit keeps a hung child from stalling the test run.
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out.contains("Invalid port") && out.contains("Usage: RecorderRegistryImpl <port>"), out);
        assertNotEquals(0, p.exitValue());
    }
}
