/*
 * Adapts the roster binary format to the async client's parser interface. parse buffers the whole
 * response body and hydrates it into a roster object. A decoded ErrorResp becomes a
 * RosterException, so the request fails with the server's code and message instead of completing.
 * write serializes a RosterObject and streams the bytes to the sink.
 */
package ua.my.im.android.myua.api;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.ByteBufferListParser;

import java.lang.reflect.Type;

import ua.my.im.android.myua.objects.RosterObject;
import ua.my.im.android.myua.objects.RosterObjectHydrator;
import ua.my.im.android.myua.objects.roster.ErrorResp;

public class IDRosterParser<T> implements AsyncParser<T> {
    @Override
    public Future<T> parse(DataEmitter emitter) {
        return new ByteBufferListParser().parse(emitter)
                .then(new TransformFuture<T, ByteBufferList>() {
                    @Override
                    protected void transform(ByteBufferList result) throws Exception {
                        // The hydrator needs the complete body, so decoding waits until the
                        // emitter has ended.
                        byte[] bytes = result.getAllByteArray();
                        // Unchecked cast: the hydrator picks the concrete type from the bytes, not
                        // from T.
                        T object = (T) RosterObjectHydrator.generateClassFromByteArray(bytes);
                        if (object instanceof ErrorResp) {
                            ErrorResp errorResp = (ErrorResp) object;
                            // CallerBase.checkForErrors later reads this exception's code and
                            // message back into an ErrorResp.
                            setComplete(new RosterException(errorResp.code, errorResp.message));
                        } else {
                            setComplete(object);
                        }
                    }
                });
    }

    @Override
    public void write(DataSink sink, T value, CompletedCallback completed) {
        byte[] bytes = RosterObjectHydrator.generateBytesToSendFromObject((RosterObject) value);
        assert bytes != null;
        Util.writeAll(sink, new ByteBufferList(bytes), completed);
    }

    @Override
    public Type getType() {
        return null;
    }
}
