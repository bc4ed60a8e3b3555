/*
 * Logs each experiment stage to standard output as the experiment reports it through the
 * ExperimentListener callbacks. Only experimentFinished does more: it prints the result graph's
 * node and edge counts and hands the graph to the CommandDesktop supplied at construction.
 */
package nlk.code.dme;

import edu.cmu.command.experiment.Experiment;
import edu.cmu.command.experiment.ExperimentEvent;
import edu.cmu.command.experiment.ExperimentListener;
import edu.cmu.command.ui.CommandDesktop;
import edu.cmu.tetrad.graph.Graph;

// Reports experiment progress and adds the result graph to the desktop
//-----------------------------------------------------------
public class DMEExperimentListener implements ExperimentListener
{
   /**
    * Kept from construction and used only by experimentFinished.
    */
   CommandDesktop _desktop;
   public DMEExperimentListener(CommandDesktop desktop)
   {
      _desktop = desktop;
   }

   public void experimentInitiated(ExperimentEvent evt)
   {
       System.out.println("The experiment has started.");
       Experiment exp = evt.getExperiment();
       if (exp != null) {
           System.out.println("Experiment algorithm name is " + exp.getAlgorithmName());
       } else {
           System.out.println("Experiment is null");
       }
   }

   public void experimentFinished(ExperimentEvent evt)
   {
       System.out.println("The experiment has finished.");
       Graph graph = evt.getResultGraph();
       System.out.println("Result graph has " + graph.getNumNodes() + 
			" nodes and " + graph.getNumEdges() + " edges.");
       // Every call passes the same fixed title, "Result graph", whatever experiment produced the
       // graph.
       _desktop.addGraph(graph, "Result graph");
   }

   public void actorsSelected(ExperimentEvent evt)
   {
       System.out.println("New actors have been selected.");
   }

   public void errorHappened(ExperimentEvent evt)
   {
       System.out.println("Some error happend during the experiment");
   }
}
