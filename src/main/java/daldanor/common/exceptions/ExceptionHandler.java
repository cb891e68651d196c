/*
 * Turns any Throwable into a ProcessedException carrying a type label, an advice text, a message,
 * the root cause with its message, and the root cause stack trace joined into one string. The
 * public entry stores the input in a field and sends Errors to processError. Every other throwable
 * goes to processException(), which labels it by the throwable or its immediate cause, then fills
 * details through handleSQLException or handleException depending on the root cause. The helpers
 * read the input only from that field, so each call replaces the previous input.
 */
package daldanor.common.exceptions;

import daldanor.common.utils.StringUtil;

import java.io.Serializable;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionHandler implements Serializable
{

    private static final long serialVersionUID = -2256083924744843333L;
    /**
     * Written at the start of each processException(Throwable) call and read by every private
     * helper; null before the first call.
     */
    private Throwable initialException;
    private static final String ENVIRONMENT_EXCEPTION_MESSAGE = "Procure a área de TI para validar o AMBIENTE de execução da aplicação.";
    private static final String APPLICATION_EXCEPTION_MESSAGE = "";
    private static final String USER_EXCEPTION_MESSAGE = "Verifique as entradas para execução do processo.";
    private static final String VIEW_PERMISSION_EXCEPTION_MESSAGE = "Solicite a permissão ao administrador do sistema";

    public ProcessedException processException(Throwable throwable)
    {
        ProcessedException processedException;
        // Has to be set before branching, since the helpers take no throwable argument.
        initialException = throwable;
        if (initialException instanceof Error)
        {
            processedException = processError();
        }
        else
        {
            processedException = processException();
        }
        return processedException;
    }

    private ProcessedException processError()
    {
        ProcessedException processedException = new ProcessedException();

        if ((initialException instanceof Error) ||
                (initialException instanceof InternalError) ||
                (initialException instanceof OutOfMemoryError) ||
                (initialException instanceof UnknownError) ||
                (initialException instanceof VirtualMachineError))
        {
            // Labels set here carry no trailing space, while those set in processException() end
            // with one.
            processedException.setExceptionType("ENVIRONMENT_EXCEPTION");
            processedException.setAction(ENVIRONMENT_EXCEPTION_MESSAGE);
        }
        else
        {
            processedException.setExceptionType("APPLICATION_EXCEPTION");
            processedException.setAction(APPLICATION_EXCEPTION_MESSAGE);
        }
        // Keeps the whole original Error in causeTeste, separate from the root cause stored below.
        processedException.setCauseTeste(initialException);
        processedException.setMessage(ExceptionUtils.getMessage(initialException));
        processedException.setCause(ExceptionUtils.getRootCause(initialException));
        processedException.setCauseMessage(ExceptionUtils.getRootCauseMessage(initialException));
        processedException.setStackTrace(StringUtil.arrayStringToString(ExceptionUtils.getRootCauseStackTrace(initialException)));

        return processedException;
    }

    private ProcessedException processException()
    {
        ProcessedException processedException = new ProcessedException();

        // Only the throwable and its immediate cause are checked: a UserException wrapped two
        // levels deep falls through to the application branch.
        if ((initialException instanceof UserException) || (initialException.getCause() instanceof UserException))
        {
            processedException.setExceptionType("USER_EXCEPTION ");
            processedException.setAction(USER_EXCEPTION_MESSAGE);
        }
        else if ((initialException instanceof ViewPermissionException) || (initialException.getCause() instanceof ViewPermissionException))
        {
            processedException.setExceptionType("VIEW_PERMISSION_EXCEPTION ");
            processedException.setAction(VIEW_PERMISSION_EXCEPTION_MESSAGE);
        }
        else
        {
            // EnvironmentException is matched only on the throwable itself and only changes the
            // advice text; the type stays APPLICATION_EXCEPTION.
            if (initialException instanceof EnvironmentException)
            {
                processedException.setAction(ENVIRONMENT_EXCEPTION_MESSAGE);
            }
            else
            {
                processedException.setAction(APPLICATION_EXCEPTION_MESSAGE);
            }
            processedException.setExceptionType("APPLICATION_EXCEPTION ");
        }

        // An SQLException at the bottom of the cause chain selects database-message parsing;
        // anything else takes the generic path.
        final Throwable rootCause = ExceptionUtils.getRootCause(initialException);
        if (rootCause instanceof SQLException)
        {
            handleSQLException(processedException, (SQLException) rootCause);
        }
        else
        {
            handleException(processedException, rootCause);
        }
        return processedException;
    }

    /**
     * The message is the top throwable's simple class name, a colon, its message and a trailing
     * space, e.g. "IllegalStateException: closed ". The cause message is set only when an
     * immediate cause exists.
     */
    private void handleException(final ProcessedException processedException, final Throwable e)
    {
        processedException.setMessage(initialException.getClass().getSimpleName() + ": " + initialException.getMessage() + " ");
        processedException.setCause(e);
        processedException.setStackTrace(StringUtil.arrayStringToString(ExceptionUtils.getRootCauseStackTrace(initialException)));
        if (initialException.getCause() != null)
        {
            // Strips one leading "UserException: " and then one "ViewPermissionException: ", so
            // "UserException: quantity missing" becomes "quantity missing"; a null cause message
            // stays null.
            String message = StringUtils.removeStart(initialException.getCause().getMessage(), "UserException: ");
            processedException.setCauseMessage(StringUtils.removeStart(message, "ViewPermissionException: "));
        }
    }

    /**
     * The cleaned database text serves as both the message and the cause message.
     */
    private void handleSQLException(final ProcessedException processedException, final SQLException e)
    {
        String newExceptionMensagem = e.getMessage();
        // The code expects the message to contain an "ORA-NNNNN: " prefix. Starting the second
        // search after the first code skips it, so only the text up to the next code is kept. For
        // example, "ORA-00001: unique constraint violated\nORA-06512: at line 1" becomes "unique
        // constraint violated". A null message throws NullPointerException.
        int firstIndex = e.getMessage().indexOf("ORA-");
        int secondIndex = e.getMessage().indexOf("ORA-", firstIndex + 4);
        // With no "ORA-" anywhere the driver message is kept whole.
        if (firstIndex > -1)
        {
            // Adding 10 skips a prefix like "ORA-00001:"; clamping to the length keeps substring
            // from failing when the text ends right after the code.
            int start = Math.min(firstIndex + 10, e.getMessage().length());
            if (secondIndex > -1)
            {
                // Cuts the 10 characters from the first code on, stopping at a second "ORA-" if
                // that comes sooner.
                newExceptionMensagem = e.getMessage().substring(Math.min(start, secondIndex), secondIndex).trim();
            }
            else
            {
                // Single code: "ORA-00942: table or view does not exist" gives "table or view does
                // not exist".
                newExceptionMensagem = e.getMessage().substring(start).trim();
            }
        }
        processedException.setMessage(newExceptionMensagem);
        processedException.setCause(ExceptionUtils.getRootCause(initialException));
        processedException.setCauseMessage(newExceptionMensagem);
        processedException.setStackTrace(StringUtil.arrayStringToString(ExceptionUtils.getRootCauseStackTrace(initialException)));
    }

}
