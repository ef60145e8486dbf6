/*
 * A StringEntity whose body is the given name/value pairs URL-encoded as a form, using the given
 * charset, or HttpCore's default when it is null, with content type
 * application/x-www-form-urlencoded.
 */
package formbody;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

import org.apache.http.NameValuePair;

import org.apache.http.protocol.HTTP;

import org.apache.http.client.utils.URLEncodedUtils;

public class FormUrlEncodedEntity extends StringEntity
{
    public FormUrlEncodedEntity(final Iterable<? extends NameValuePair> parameters, Charset charset)
    {
        super(URLEncodedUtils.format(parameters, charset != null ? charset : HTTP.DEF_CONTENT_CHARSET), ContentType.create("application/x-www-form-urlencoded", charset));
    }
}
