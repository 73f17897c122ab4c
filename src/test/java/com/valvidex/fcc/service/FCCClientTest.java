package com.valvidex.fcc.service;

import static com.telvozo.test.Glory.stock;
import static com.telvozo.test.Glory.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvidex.fcc.service.BrueBoxServiceStub.ChangeResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.CollectResponse;
import com.valvidex.fcc.service.BrueBoxServiceStub.ChangeResponseType;
import com.valvidex.fcc.service.BrueBoxServiceStub.DenominationType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FCCClientTest {

    @Test
    void mainPrintsTheStatus() throws Exception {
        // FCCClient() reads module.glory.ip from the configuration file of the home folder
        String home = System.getProperty("user.home");
        Path dir = Files.createTempDirectory("glory");
        Files.writeString(dir.resolve("procaisse.properties"), "module.glory.ip=127.0.0.1\n");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures the console and points user.home at the temporary folder. Both are restored in
        // finally, so a failing main does not leave them changed for other tests.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setProperty("user.home", dir.toString());
        try {
            FCCClient.main(new String[0]);
        } finally {
            System.setOut(console);
            System.setProperty("user.home", home);
        }
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Statut : Au repos"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void changeIsAskedInCents() throws Exception {
        CompletableFuture<ChangeResponseType> answer = new CompletableFuture<>();
        // 12.5 must go out as the amount "1250", in cents.
        new FCCClient("127.0.0.1").startChangeAsync(12.5, new BrueBoxServiceCallbackHandler() {
            @Override
            public void receiveResultchangeOperation(ChangeResponse result) {
                answer.complete(result.getChangeResponse());
            }

            @Override
            public void receiveErrorchangeOperation(Exception e) {
                answer.completeExceptionally(e);
            }
        });
        // insertCash is retried every 20 ms until it returns true or the answer has already come.
        while (!answer.isDone() && !BrueBoxServiceStub.insertCash(2000, 1)) {
            Thread.sleep(20);
        }
        ChangeResponseType change = answer.get(10, TimeUnit.SECONDS);
        assertEquals(0, change.getResult().intValue());
        assertEquals("1250", change.getAmount());
        int given = 0;
        for (DenominationType d : change.getCash()[1].getDenomination()) {
            given += d.getFv().intValue() * d.getPiece().intValue();
        }
        // 2000 inserted less the 1250 asked leaves 750. That is the second Cash entry, summed as
        // face value × pieces.
        assertEquals(750, given);
    }

    @Test
    void registrationGivesTheEventListener() throws Exception {
        Thread listener = new FCCClient("127.0.0.1").registerEventHadler(new EventHandleClassTest.Screen());
        assertNotNull(listener);
        // The returned thread may not be alive yet, so waitFor gives it up to 15 s.
        waitFor("écoute des événements", listener::isAlive);
    }

    @Test
    void surplusIsNotCollectedWithoutItsList() throws Exception {
        TreeMap<Integer, Integer> before = stock();
        CompletableFuture<Exception> error = new CompletableFuture<>();
        String dir = System.getProperty("user.dir");
        // CollectList.xml is read from the working directory: one without it
        System.setProperty("user.dir", Files.createTempDirectory("glory").toString());
        try {
            new FCCClient("127.0.0.1").collectSurplus(0, new BrueBoxServiceCallbackHandler() {
                @Override
                public void receiveResultcollectOperation(CollectResponse result) {
                    error.complete(null);
                }

                @Override
                public void receiveErrorcollectOperation(Exception e) {
                    error.complete(e);
                }
            });
        } finally {
            // user.dir is restored as soon as collectSurplus returns, before the answer is
            // awaited.
            System.setProperty("user.dir", dir);
        }
        // Either callback completes the future. A success completes it with null and fails this
        // check, and no answer within 10 s throws TimeoutException.
        assertNotNull(error.get(10, TimeUnit.SECONDS));
        // The recyclers must hold the same pieces by face value as before the attempt.
        assertEquals(before, stock());
    }
}
