/*
 * Wraps Firebase component factories so that creating each named component is recorded as an
 * Android trace section. processRegistrar copies a registrar's component list, replacing each
 * component whose name is non-null with one whose factory calls createTracedComponent. Unnamed
 * components pass through unchanged, and the list keeps its order.
 */
package app.trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TraceComponentProcessor implements ComponentRegistrarProcessor {
   /**
    * The finally runs endTrace even if the original factory throws, which keeps begin and end
    * calls paired on the creating thread.
    */
   public static Object createTracedComponent(String componentName, Component original, ComponentContainer container) {
      try {
         TraceSection.beginTrace(componentName);
         return original.getFactory().create(container);
      } finally {
         TraceSection.endTrace();
      }
   }

   @Override
   public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
      List<Component<?>> newComponents = new ArrayList();
      Iterator iterator = registrar.getComponents().iterator();

      while(iterator.hasNext()) {
         Component original = (Component)iterator.next();
         String componentName = original.getName();
         Component<?> newComponent = original;
         // Named components get their factory wrapped in a trace section
         if (componentName != null) {
            newComponent = original.withFactory((container) -> {
               return createTracedComponent(componentName, original, container);
            });
         }

         newComponents.add(newComponent);
      }

      return newComponents;
   }

}
