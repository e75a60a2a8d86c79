package com.evdafen.sa.clientsmanager;

/**
 * This exception will be thrown by the {@link CajoClientsManager#retrieveServiceInstance(IOpsConsoleCajoClient)} method.
 * 
 */
public class CannotConnectToAnyOCSServersException extends Exception {

   /**
    * Fixed so the serialized form stays stable across builds.
    */
   private static final long serialVersionUID = -8258688026300746930L;

   /**
    * @param message The exception message, describing what was wrong. 
    */
   public CannotConnectToAnyOCSServersException(String message) {
      // Thrown only when no configured host accepts a socket connection; the message lists the
      // configured hosts.
      super(message);
   }
}
