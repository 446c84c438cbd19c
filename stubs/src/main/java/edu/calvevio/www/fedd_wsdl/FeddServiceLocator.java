// Stand-in for the federation service's generated service locator (edu.calvevio.www.fedd_wsdl); no registry serves it.
package edu.calvevio.www.fedd_wsdl;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * Hands out ports that talk to the federation service at a given address.
 */
public class FeddServiceLocator {

	/**
	 * A port sending every call to the service at the address.
	 * @param portAddress the service's URL (https)
	 * @return the port
	 * @throws ServiceException when the address is missing
	 */
	public FeddPortType getfeddPort(URL portAddress) throws ServiceException {
		if (portAddress == null) {
			throw new ServiceException("No address for the fedd port");
		}
		return new FeddBindingStub(portAddress);
	}
}
