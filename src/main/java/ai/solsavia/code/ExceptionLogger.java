/*
 * Appends a throwable to a caller's message builder and logs the result as a warning, through
 * either the dev log or the SDK log.
 */
package ai.solsavia.code;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;

public class ExceptionLogger {

    public static void log(Throwable throwable, StringBuilder message) {
        DevLogKt.logW(message.append(throwable).toString(), throwable);
    }

    public static void logWarning(StringBuilder builder, String prefix, String msg, Exception e) {
        SLogKt.sLogW(builder.append(prefix).append(msg).append(e).toString());
    }
}
