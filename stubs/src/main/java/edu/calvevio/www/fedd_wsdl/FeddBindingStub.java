// Stand-in for the federation service's generated SOAP binding stub (edu.calvevio.www.fedd_wsdl); no registry serves it.
package edu.calvevio.www.fedd_wsdl;

import edu.calvevio.www.fedd_types.CreateRequestType;
import edu.calvevio.www.fedd_types.CreateResponseType;
import edu.calvevio.www.fedd_types.InfoRequestType;
import edu.calvevio.www.fedd_types.InfoResponseType;
import edu.calvevio.www.fedd_types.MultiInfoRequestType;
import edu.calvevio.www.fedd_types.MultiInfoResponseType;
import edu.calvevio.www.fedd_types.NewRequestType;
import edu.calvevio.www.fedd_types.NewResponseType;
import edu.calvevio.www.fedd_types.TerminateRequestType;
import edu.calvevio.www.fedd_types.TerminateResponseType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;

/**
 * A port that posts each call as a SOAP envelope to the service's URL (over the JSSE default
 * SSL set-up for https) and decodes the answer.
 */
public class FeddBindingStub implements FeddPortType {
	private final URL address;

	/**
	 * A port for the service at the address.
	 * @param address the service's URL
	 */
	public FeddBindingStub(URL address) {
		this.address = address;
	}

	/** {@inheritDoc} */
	@Override
	public NewResponseType _new(NewRequestType req) throws RemoteException {
		return invoke("New", req, NewResponseType.class);
	}

	/** {@inheritDoc} */
	@Override
	public CreateResponseType create(CreateRequestType req) throws RemoteException {
		return invoke("Create", req, CreateResponseType.class);
	}

	/** {@inheritDoc} */
	@Override
	public InfoResponseType info(InfoRequestType req) throws RemoteException {
		return invoke("Info", req, InfoResponseType.class);
	}

	/** {@inheritDoc} */
	@Override
	public MultiInfoResponseType multiInfo(MultiInfoRequestType req) throws RemoteException {
		return invoke("MultiInfo", req, MultiInfoResponseType.class);
	}

	/** {@inheritDoc} */
	@Override
	public TerminateResponseType terminate(TerminateRequestType req) throws RemoteException {
		return invoke("Terminate", req, TerminateResponseType.class);
	}

	/**
	 * Posts one call and decodes its answer.
	 * @param <T> the answer's type
	 * @param operation the operation's name
	 * @param request the request bean
	 * @param answer the answer's class
	 * @return the answer
	 * @throws RemoteException an AxisFault when the service answers with a fault, else on a
	 *             transport or decoding failure
	 */
	private <T> T invoke(String operation, Object request, Class<T> answer) throws RemoteException {
		try {
			HttpURLConnection con = (HttpURLConnection) address.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + operation + "\"");
			try (OutputStream out = con.getOutputStream()) {
				out.write(SoapCodec.envelope(operation, request).getBytes(StandardCharsets.UTF_8));
			}
			int code = con.getResponseCode();
			Element body;
			try (InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream()) {
				if (in == null) {
					throw new RemoteException("HTTP " + code + " from " + address);
				}
				body = SoapCodec.readBody(in);
			}
			if (SoapCodec.FAULT.equals(body.getLocalName())) {
				String faultCode = SoapCodec.text(body, "faultcode");
				throw new AxisFault(new QName(SoapCodec.ENV, faultCode.substring(faultCode.indexOf(':') + 1)),
						SoapCodec.text(body, "faultstring"), null, null);
			}
			return SoapCodec.decode(body, answer);
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException(operation + " failed: " + e, e);
		}
	}
}
