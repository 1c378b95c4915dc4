package ua.my.im.android.myua.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitterBase;
import com.koushikdutta.async.future.Future;

import org.junit.Test;

import java.util.concurrent.ExecutionException;

import ua.my.im.android.myua.api.callers.CallerBase;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ErrorResp;

/** A reply body that holds an ErrorResp reaches the callers as its error code. */
public class IDRosterParserTest {

    private static class Body extends DataEmitterBase {
        void end(byte[] bytes) {
            getDataCallback().onDataAvailable(this, new ByteBufferList(bytes));
            report(null);
        }

        @Override public boolean isChunked() { return false; }
        @Override public void pause() { }
        @Override public void resume() { }
        @Override public void close() { }
        @Override public boolean isPaused() { return false; }
        @Override public AsyncServer getServer() { return null; }
    }

    @Test
    public void errorReplyBecomesRosterExceptionWithItsCode() throws Exception {
        ErrorResp reply = new ErrorResp();
        reply.code = 2;
        reply.message = "wrong code";
        Body body = new Body();
        Future<RosterObject> future = new IDRosterParser<RosterObject>().parse(body);
        body.end(RosterObjectHydrator.generateBytesToSendFromObject(reply));

        Exception failure = null;
        try {
            future.get();
        } catch (ExecutionException e) {
            failure = (Exception) e.getCause();
        }
        assertTrue(failure instanceof RosterException);
        ErrorResp error = CallerBase.checkForErrors(failure, null, null);
        assertEquals(2, error.code);
        assertEquals("wrong code", error.message);
    }
}
