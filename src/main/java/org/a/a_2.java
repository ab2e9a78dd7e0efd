/*
 * Declares a chainable request and response contract. a_3 holds a URL, a method from c_2 and
 * name-value pairs exposed as two maps, and its setters return the self type T. The enum lists the
 * HTTP methods, each tagged with whether it carries a body.
 */
package org.a;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.a.c.g;

public interface a_2 {

	a_2 a(String value);

	g a() throws IOException;

	interface b_2 {
		String a();

		String b();

		InputStream c();

		boolean d();

		String e();
	}

	interface e extends a_3<e> {
		g e() throws IOException;
	}

	interface d_2 extends a_3<d_2> {
		d_2 a(org.a.d.g value);

		Proxy e();

		int f();

		int g();

		boolean h();

		boolean i();

		boolean j();

		boolean k();

		SSLSocketFactory l();

		Collection<b_2> m();

		d_2 n();

		String o();

		org.a.d.g p();

		String q();
	}

	/**
	 * T is the implementing type, so each setter returns it for chaining.
	 */
	interface a_3<T extends a_3> {
		URL a();

		T a(String name, String value);

		T a(URL url);

		T a(c_2 method);

		boolean a(String name);

		T b(String name);

		T b(String name, String value);

		c_2 b();

		Map<String, List<String>> c();

		Map<String, String> d();
	}

	enum c_2 {
		GET(false),
		POST(true),
		PUT(true),
		DELETE(false),
		PATCH(true),
		HEAD(false),
		OPTIONS(false),
		TRACE(false);

		/**
		 * True only for POST, PUT and PATCH.
		 */
		public final boolean i;

		c_2(boolean hasBody) {
			i = hasBody;
		}
	}
}
