/*
 * Collects per-package ping results for one target and derives summary figures from them. A
 * package counts as answered only when it is non-null, marked CMD_STATUS_SUCCESSFUL and has a
 * non-zero delay. averageDelay, getTtl and lossPercent all apply this same test, so their figures
 * stay consistent only if all three change together.
 */
package app.ping.result.detail;

import app.ping.model.CommandStatus;
import java.util.ArrayList;
import java.util.List;

public class PingResult {
    public String targetIp;
    public List<SinglePackagePingResult> packages;
    public long timestamp;
    public String localIp;

    public PingResult(String targetIp, long timestamp){
        this.targetIp=targetIp;
        this.timestamp = timestamp;
        packages=new ArrayList<>();
    }

    /**
     * Appends to the existing list rather than replacing it, so repeated calls accumulate
     * packages; null empties the list instead.
     */
    public PingResult setPackages(List<SinglePackagePingResult> packages){

        if(packages==null){
            this.packages.clear();
        }else{
            this.packages.addAll(packages);
        }
        return this;
    }

    public int averageDelay(){
        float result=0;
        int count=0;
        for(SinglePackagePingResult pingPackage: packages){
            if(pingPackage!=null&&pingPackage.getStatus()== CommandStatus.CMD_STATUS_SUCCESSFUL&&pingPackage.delay!=0){
                result+=pingPackage.delay;
                count++;
            }
        }
        // Float division: delays 10.4 and 11.0 give 21.4/2 = 10.7, rounded to 11. With no answered
        // package, 0/0 is NaN and Math.round returns 0.
        return Math.round(result/count);
    }

    public String getTargetIp(){
        return targetIp;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public int lossPercent(){
        float all=packages.size();
        int error=0;

        for(SinglePackagePingResult pingPackage: packages){
            if(pingPackage==null||pingPackage.getStatus()!=CommandStatus.CMD_STATUS_SUCCESSFUL||pingPackage.delay==0){
                error++;
            }
        }

        // all is a float, so this divides exactly: 1 unanswered of 4 gives 1/4*100 = 25. An empty
        // list gives NaN, which rounds to 0.
        return Math.round(error/all*100);
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "targetIp='" + targetIp + '\'' +
                ", pingPackages=" + packages +
                ", timestamp=" + timestamp +
                ", localIp='" + localIp + '\'' +
                '}';
    }

    /**
     * Returns the TTL of the first answered package in list order, or 0 when none answered.
     */
    public int getTtl(){
        for(SinglePackagePingResult pingPackage: packages){
            if(pingPackage!=null&&pingPackage.getStatus()== CommandStatus.CMD_STATUS_SUCCESSFUL&&pingPackage.delay!=0){
                return pingPackage.ttl;
            }
        }
        return 0;
    }

    public void setLocalIp(String localIp){
        this.localIp = localIp;
    }
}
