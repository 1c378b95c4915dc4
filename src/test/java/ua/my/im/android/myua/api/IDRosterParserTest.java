package ua.my.im.android.myua.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitterBase;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import ua.my.im.android.myua.AppHarness;
import ua.my.im.android.myua.api.callers.CallerBase;
import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ContactsResp;
import ua.my.im.android.myua.objects.roster.ErrorResp;

/** A reply body that holds an ErrorResp, or a reply with another status than 200, reaches the callers as an error. */
public class IDRosterParserTest extends AppHarness {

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

    @Test
    public void replyWithAnotherStatusThan200ReachesOnError() throws Exception {
        AsyncHttpResponse unavailable = (AsyncHttpResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AsyncHttpResponse.class}, (proxy, method, args) -> method.getName().equals("code") ? 503 : null);
        List<ErrorResp> errors = new ArrayList<>();
        new BaseAsyncCallback<RosterObject>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onErrorResp(ErrorResp error) {
                errors.add(error);
            }

            @Override
            public void onSuccessResp(RosterObject result) {
                fail("success on status 503");
            }
        }.onCompleted(null, unavailable, new ContactsResp());
        settle();
        assertEquals(1, errors.size());
    }
}
