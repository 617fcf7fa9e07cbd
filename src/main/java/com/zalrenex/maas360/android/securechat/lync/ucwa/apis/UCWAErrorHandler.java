/*
 * Turns each Retrofit failure into one of the chat exception types, chosen by the first matching
 * rule in a fixed order: certificate problems, host-lookup and read-timeout messages, interrupted
 * I/O, then HTTP status 401, 404 and 409, then any parsed error reason. handleError never returns
 * normally, because every branch, including the last, throws. parseReason supplies the Reason used
 * by the status branches, read from a JSON error body when the server sent one.
 */
package com.zalrenex.maas360.android.securechat.lync.ucwa.apis;

import android.text.TextUtils;

import com.zalrenex.maas360.android.securechat.lync.ucwa.resources.Reason;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.security.cert.CertificateException;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

import unnamed.ChatWrapperException;
import unnamed.ChatAbortException;
import unnamed.ChatFailureException;
import unnamed.ChatLimitException;
import unnamed.ChatHeaderException;
import unnamed.ChatStateException;
import unnamed.ChatProtocolException;
import unnamed.ChatConfigException;
import unnamed.ChatSessionException;
import unnamed.FileLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class UCWAErrorHandler implements ErrorHandler {
  private static final String TAG = UCWAErrorHandler.class.getSimpleName();

    @Override
  public Throwable handleError(final RetrofitError pError) {
      Response errorResp = pError.getResponse();
      // Parsed up front so the 404, 409 and fallback branches can use the server's subcode; it is
      // null when there is no response or the body is not JSON.
      Reason rsns = parseReason(pError);
      // The certificate check looks two causes deep, at the cause of the cause, and passes that
      // exception itself to ChatWrapperException.
      if (pError != null
          && pError.getCause() != null
          && pError.getCause().getCause() != null
            && pError.getCause().getCause() instanceof CertificateException) {
        throw new ChatWrapperException(pError.getCause().getCause());
      }else if(pError != null && !TextUtils.isEmpty(pError.getMessage()) &&
          pError.getMessage().toLowerCase().contains(("Unable to resolve host").toLowerCase())){
          //UnknownHost Exception
          throw new ChatSessionException(pError.getMessage());
      }else if(pError != null && !TextUtils.isEmpty(pError.getMessage()) &&
          pError.getMessage().toLowerCase().contains(("Read timed out").toLowerCase())){
        throw new ChatConfigException(pError.getMessage());
      }else if(pError != null && pError.getCause() != null &&
          pError.getCause() instanceof InterruptedIOException){
        throw new ChatAbortException();
      } else if (errorResp != null && 401 == errorResp.getStatus()) {
        final List<Header> headers = errorResp.getHeaders();
        if (headers != null && !headers.isEmpty()) {
          throw new ChatHeaderException(headers);
        } else {
          throw new ChatHeaderException();
        }
      } else if (errorResp != null && 404 == errorResp.getStatus()) {
        // The match ignores case, so a subcode of ApplicationNotFound or applicationnotfound gives
        // ChatLimitException; any other reason falls to ChatProtocolException with its subcode.
        if(rsns != null &&
            !TextUtils.isEmpty(rsns.getSubcode()) &&
            rsns.getSubcode().toLowerCase().contains(("ApplicationNotFound").toLowerCase())){
          throw new ChatLimitException();
        }else if (rsns != null) {
          throw new ChatProtocolException(rsns.getSubcode());
        } else {
          throw new ChatProtocolException();
        }
      } else if(errorResp != null && 409 == errorResp.getStatus()){
        if(rsns != null){
          throw new ChatStateException(rsns.getSubcode());
        }else{
          throw new ChatStateException();
        }
      } else if (rsns != null){
        throw new ChatFailureException(rsns.getSubcode());
      }

      throw new ChatFailureException(pError);
  }

    private Reason parseReason(final RetrofitError pError) {
        if(pError != null && pError.getResponse() != null){
          Response errorResp = pError.getResponse();
          Reason rsns = null;
          if (errorResp.getBody() != null
            && "application/json".equals(errorResp.getBody().mimeType()) ) {
            TypedInput errorResponseBody = errorResp.getBody();
            Gson build = new GsonBuilder().create();
            try {
              rsns = build.fromJson(new InputStreamReader(errorResponseBody.in()),Reason.class);
              if (rsns != null) {
                FileLogger.error(TAG, " Request :", errorResp.getUrl()," Reason : ",rsns.getMessage()," Code : ",rsns.getCode() +" Subcode : "+ rsns.getSubcode());
              }
            } catch (final IOException e) {
              // A read failure is logged and swallowed, leaving rsns null so handleError falls
              // back to the branches that need no reason.
              FileLogger.error(TAG, " IOException while parsing error resource");
            }
            return rsns;
          } else {
            return null;
          }
      } else {
          return null;
      }
  }
}
