package formbody;

import java.nio.charset.Charset;

import entity.ContentType;
import entity.ReportPayload;

import http.HttpHeader;

import protocol.CharsetDefaults;

import urlencoding.EntityBuilder;

public class FormUrlEncodedEntity extends ReportPayload
{
    public FormUrlEncodedEntity(final Iterable<? extends HttpHeader> parameters, Charset charset)
    {
        // A null charset makes the body fall back to the default charset, while the content type
        // receives the argument as given, null included.
        super(EntityBuilder.buildEntity(parameters, charset != null ? charset : CharsetDefaults.defaultCharset), ContentType.create("application/x-www-form-urlencoded", charset));
    }
}
