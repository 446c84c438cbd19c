// Stand-in for the federation service's generated port interface (edu.calvevio.www.fedd_wsdl); no registry serves it.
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

/**
 * The operations of the federation service. A fault the service answers with reaches the caller as
 * an org.apache.axis.AxisFault; other transport failures as a RemoteException.
 */
public interface FeddPortType extends java.rmi.Remote {
	/**
	 * Operation New: makes an empty experiment.
	 * @param req the request
	 * @return the ids given to the experiment
	 * @throws java.rmi.RemoteException on a fault or transport failure
	 */
	NewResponseType _new(NewRequestType req) throws java.rmi.RemoteException;

	/**
	 * Operation Create: allocates the experiment's resources.
	 * @param req the request
	 * @return the experiment's ids
	 * @throws java.rmi.RemoteException on a fault or transport failure
	 */
	CreateResponseType create(CreateRequestType req) throws java.rmi.RemoteException;

	/**
	 * Operation Info: the state of one experiment.
	 * @param req the request
	 * @return the state
	 * @throws java.rmi.RemoteException on a fault or transport failure
	 */
	InfoResponseType info(InfoRequestType req) throws java.rmi.RemoteException;

	/**
	 * Operation MultiInfo: the state of all the caller's experiments.
	 * @param req the request
	 * @return the states
	 * @throws java.rmi.RemoteException on a fault or transport failure
	 */
	MultiInfoResponseType multiInfo(MultiInfoRequestType req) throws java.rmi.RemoteException;

	/**
	 * Operation Terminate: releases an experiment.
	 * @param req the request
	 * @return the experiment terminated
	 * @throws java.rmi.RemoteException on a fault or transport failure
	 */
	TerminateResponseType terminate(TerminateRequestType req) throws java.rmi.RemoteException;
}
